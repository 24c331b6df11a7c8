package de.peldatec.dungeoncrawl.android.effect;

/**
 * Bless effect
 *
 */
public class BlessEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus        the bonus to apply
     * @return the effect
     */
    public static BlessEffect createWithDurationAndBonus(final int duration, final int bonus) {
        // This is the only way to build a configured instance. The no-argument constructor leaves
        // duration and bonus at 0 until deserializeFrom fills them.
        return new BlessEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public BlessEffect() {
    }

    /**
     * Constructor
     *
     * @param duration    the duration of the bonus
     * @param bonus the bonus to apply
     */
    private BlessEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay drawn while the effect is active.
        return "overlay-bless";
    }
}
