package de.peldatec.dungeoncrawl.android.effect;

/**
 * Holy aura effects
 *
 */
public class HolyAuraEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration the bonus' duration
     * @param bonus    the bonus to apply
     * @return the effect
     */
    public static HolyAuraEffect createWithDurationAndBonus(final int duration, final int bonus) {
        return new HolyAuraEffect(duration, bonus);
    }

    /**
     * default constructor for use in serializable framework
     */
    public HolyAuraEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the duration of the bonus
     * @param bonus    the bonus to apply
     */
    public HolyAuraEffect(final int duration, final int bonus) {
        super(duration, bonus);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-holy-aura";
    }

    /**
     * Get the points that the creature regenerates per regeneration cycle
     *
     * @return a positive number for the regeneration
     */
    public int getRegenerationPerRound() {
        // Integer division with a floor of 1: bonus 9 gives 1, bonus 10 gives 2 and bonus 23 gives
        // 4, so any bonus below 10 gives 1.
        return Math.max(1, getBonus() / 5);
    }
}
