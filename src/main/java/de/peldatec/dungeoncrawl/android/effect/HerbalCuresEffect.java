package de.peldatec.dungeoncrawl.android.effect;

/**
 * Herbal Cures effects
 *
 */
public class HerbalCuresEffect extends EffectWithBonus {

    /**
     * Factory method to create the effect
     *
     * @param duration           the bonus' duration
     * @param regenerationPoints the points that a creature with this effect applied will regenerate each regeneration cycle
     * @return the effect
     */
    public static HerbalCuresEffect createWithDurationAndRegeneration(final int duration, final int regenerationPoints) {
        return new HerbalCuresEffect(duration, regenerationPoints);
    }

    /**
     * default constructor for use in serializable framework
     */
    public HerbalCuresEffect() {
    }

    /**
     * Constructor
     *
     * @param duration           the duration of the bonus
     * @param regenerationPoints the points that a creature with this effect applied will regenerate each regeneration cycle
     */
    private HerbalCuresEffect(final int duration, final int regenerationPoints) {
        // The regeneration points are kept in the bonus field, so setBonus also changes the
        // regeneration.
        super(duration, regenerationPoints);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-herbs";
    }

    /**
     * Get the points that the creature regenerates per regeneration cycle
     *
     * @return the regeneration points per round
     */
    public int getRegenerationPerRound() {
        // Returned as stored, with no minimum of 1 as in the other regenerating effects, so 0 or a
        // negative value passes through.
        return getBonus();
    }
}
