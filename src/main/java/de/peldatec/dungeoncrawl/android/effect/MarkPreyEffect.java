package de.peldatec.dungeoncrawl.android.effect;

/**
 * Mark Prey effects
 *
 */
public class MarkPreyEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static MarkPreyEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // Duration and bonus are kept as given; the bonus lasts until the duration runs out and is
        // saved with the effect.
        return new MarkPreyEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public MarkPreyEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    private MarkPreyEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-aim";
    }
}
