package de.peldatec.dungeoncrawl.android.effect;

/**
 * Magic Shield effects
 *
 */
public class MagicShieldEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static MagicShieldEffect createWithDurationAndBonus(final int duration, final int bonus) {
        return new MagicShieldEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public MagicShieldEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    public MagicShieldEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key, which must match a sheet entry.
        return "overlay-shield";
    }

    /**
     * Get the points that the creature regenerates per regeneration cycle
     *
     * @return a positive number for the regeneration
     */
    public int getRegenerationPerRound() {
        // Integer division with a floor of 1: bonus 15 gives 3 and bonus 7 gives 1, and zero or
        // negative also gives 1.
        return Math.max(1, getBonus() / 5);
    }
}
