package de.peldatec.dungeoncrawl.android.meta;

import android.util.Pair;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Maps item entries (item to number of pieces) for a character; variant selects the mapping
 */
public final class EntryMapper implements Function<Object, Object> {

    public final int variant;
    public final PlayerCharacter character;

    public EntryMapper(final int variant, final PlayerCharacter character) {
        this.variant = variant;
        this.character = character;
    }

    /**
     * Turns a map entry into a pair of its key and value
     *
     * @param entry entry to convert
     * @param <K>   key type
     * @param <V>   value type
     * @return  pair of key and value
     */
    public static <K, V> Pair<K, V> mapEntry(final Map.Entry<K, V> entry) {
        return Pair.create(entry.getKey(), entry.getValue());
    }

    /**
     * Gives the character its own copy of an item he receives, which he tries to identify
     *
     * @param character character receiving the item
     * @param entry     item with its number of pieces
     * @return  entry with the character's copy of the item
     */
    private static Map.Entry<Item, Integer> receiveItem(final PlayerCharacter character, final Map.Entry<Item, Integer> entry) {
        final Item item = entry.getKey().clone();

        character.tryIdentifyingItem(item);

        return new AbstractMap.SimpleEntry<>(item, entry.getValue());
    }

    @Override
    public Object apply(final Object o) {
        switch (this.variant) {
            default:
                return receiveItem(this.character, (Map.Entry<Item, Integer>) o);
        }
    }
}
