package de.peldatec.dungeoncrawl.android.meta;

import android.util.Pair;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Helpers for moving items between a character and the global stash
 */
public final class GlobalStashHelper {

    private GlobalStashHelper() {
    }

    /**
     * Returns the items of a character that could go into the stash, each with the number of
     * pieces held
     *
     * @param character character whose items to list
     * @return  pairs of item and number of pieces
     */
    public static List<Pair<Item, Integer>> getStashedItems(final PlayerCharacter character) {
        return character.getAllItems().entrySet().stream()
                .map(EntryMapper::mapEntry)
                .collect(Collectors.toList());
    }
}
