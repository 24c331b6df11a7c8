package de.peldatec.dungeoncrawl.android.meta;

import java.util.Map;

/**
 * Predicates on map entries
 */
public final class EntryPredicates {

    private EntryPredicates() {
    }

    /**
     * Checks if a map entry holds both a key and a value
     *
     * @param entry entry to check
     * @return true if yes, false if no
     */
    public static boolean isValidEntry(final Map.Entry<?, ?> entry) {
        return entry.getKey() != null && entry.getValue() != null;
    }
}
