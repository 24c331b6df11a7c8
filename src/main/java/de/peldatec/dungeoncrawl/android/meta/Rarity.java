package de.peldatec.dungeoncrawl.android.meta;

/**
 * Rarity of an item, given by its number of special abilities
 */
public enum Rarity {

    NORMAL(0, 0, 0, 0xFF9E9E9E),
    MAGIC(1, 1, 1, 0xFF2196F3),
    RARE(2, 2, 2, 0xFFFFC107),
    LEGENDARY(3, 3, 4, 0xFFFF5722);

    /**
     * rank of the rarity, 0 for the lowest
     */
    public final int rank;
    /**
     * number of special abilities an item of this rarity has
     */
    public final int abilityCount;
    /**
     * bonus added to the level of an item of this rarity
     */
    public final int levelBonus;
    /**
     * color in which the name of an item of this rarity is shown
     */
    public final Integer displayColor;

    Rarity(final int rank, final int abilityCount, final int levelBonus, final int displayColor) {
        this.rank = rank;
        this.abilityCount = abilityCount;
        this.levelBonus = levelBonus;
        this.displayColor = displayColor;
    }
}
