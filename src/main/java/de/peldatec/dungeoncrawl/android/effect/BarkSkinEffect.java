package de.peldatec.dungeoncrawl.android.effect;

/**
 * Bark Skin effects
 *
 */
public class BarkSkinEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static BarkSkinEffect createWithDurationAndBonus(final int duration, final int bonus) {
        return new BarkSkinEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public BarkSkinEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private BarkSkinEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key, which must match an entry name in the sheet.
        return "overlay-tree";
    }

    /**
     * Get the points that the creature regenerates per regeneration cycle
     *
     * @return a positive number for the regeneration
     */
    public int getRegenerationPerRound() {
        // Integer division with a floor of 1: bonus 12 gives 2 and bonus 4 gives 1, and a zero or
        // negative bonus also gives 1.
        return Math.max(1, getBonus() / 5);
    }
}
