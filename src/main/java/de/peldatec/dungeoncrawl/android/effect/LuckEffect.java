package de.peldatec.dungeoncrawl.android.effect;

/**
 * Luck effect
 *
 */
public class LuckEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus        the bonus to apply
     * @return the effect
     */
    public static LuckEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Duration and bonus are stored unchanged, and a negative bonus is accepted and kept as
        // is.
        return new LuckEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public LuckEffect() {
    }

    /**
     * Constructor
     *
     * @param duration    the duration of the bonus
     * @param bonus the bonus to apply
     */
    private LuckEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-horseshoe";
    }
}
