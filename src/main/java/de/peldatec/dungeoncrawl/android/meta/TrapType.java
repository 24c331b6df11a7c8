package de.peldatec.dungeoncrawl.android.meta;

/**
 * Kinds of traps on doors and chests. The first constant stands for no trap; the map generator
 * picks one of the others at random.
 */
public enum TrapType {

    NO_TRAP("No Trap", 0, 0, 0, 0, 0),
    ARROW("Arrow", 0, 4, 0, 0, 0),
    BLADE("Blade", 0, 3, 0, 1, 0),
    POISON_NEEDLE("Poison Needle", 0, 1, 0, 0, 2),
    /**
     * shows the fire effect at the trap
     */
    FIRE("Fire", 1, 5, 0, 0, 0),
    /**
     * shows the gas effect at the trap
     */
    GAS("Gas", 2, 0, 1, 0, 2);

    /**
     * name used for localization
     */
    public final String name;
    /**
     * visual effect shown when the trap goes off, 0 for none
     */
    public final int effectType;
    /**
     * hits per trap level
     */
    private final int hitsPerLevel;
    /**
     * stun per trap level
     */
    private final int stunPerLevel;
    /**
     * bleeding per trap level
     */
    private final int bleedingPerLevel;
    /**
     * poison per trap level
     */
    private final int poisonPerLevel;

    TrapType(final String name, final int effectType, final int hitsPerLevel, final int stunPerLevel,
             final int bleedingPerLevel, final int poisonPerLevel) {
        this.name = name;
        this.effectType = effectType;
        this.hitsPerLevel = hitsPerLevel;
        this.stunPerLevel = stunPerLevel;
        this.bleedingPerLevel = bleedingPerLevel;
        this.poisonPerLevel = poisonPerLevel;
    }

    /**
     * Returns the damage a trap of this type does at the given level
     *
     * @param trapLevel level of the trap
     * @return  damage of the trap
     */
    public Damage getDamage(final int trapLevel) {
        final int level = Math.max(1, trapLevel);

        return Damage.create().withHits(this.hitsPerLevel * level).withStun(this.stunPerLevel * level)
                .withBleeding(this.bleedingPerLevel * level).withPoison(this.poisonPerLevel * level);
    }
}
