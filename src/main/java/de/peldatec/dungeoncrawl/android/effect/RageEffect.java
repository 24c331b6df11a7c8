package de.peldatec.dungeoncrawl.android.effect;

/**
 * Rage effect
 *
 */
public class RageEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static RageEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Same shape as the other bonus effects; only the overlay key differs.
        return new RageEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public RageEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private RageEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-enrage";
    }
}
