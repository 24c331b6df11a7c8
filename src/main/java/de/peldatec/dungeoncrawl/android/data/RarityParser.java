package de.peldatec.dungeoncrawl.android.data;

/**
 * Parses rarity strings into the according instances
 *
 */
public abstract class RarityParser {

    /**
     * Parse a rarity String
     *
     * @param rarity rarity string
     * @return created ItemRarity instance
     */
    public static ItemRarity parseRarity(final String rarity) {
        // "none" is matched ignoring case. Otherwise a lowercase "i" or "d" prefix picks the kind,
        // and the rest must exactly match a constant name or valueOf throws
        // IllegalArgumentException. A null rarity throws NullPointerException.
        if ("none".equalsIgnoreCase(rarity)) {
            return ItemRarity.IncreasingWithLevel.NONE;
        } else if (rarity.startsWith("i")) {
            return ItemRarity.IncreasingWithLevel.valueOf(rarity.substring(1));
        } else if (rarity.startsWith("d")) {
            return ItemRarity.DecreasingWithLevel.valueOf(rarity.substring(1));
        } else {
            throw new IllegalArgumentException("Can't determine rarity for value " + rarity);
        }
    }
}
