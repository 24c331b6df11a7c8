package de.peldatec.dungeoncrawl.android.effect;

/**
 * Distraction effect. It applies a penalty for a limited number of rounds.
 *
 */
public class DistractionEffect extends EffectWithBonus {

    /** the default malus used for distractions */
    private final static int DEFAULT_PENALTY = -30;

    /**
     * Create a new distraction effect
     * 
     * @param duration  the duration of the effect in rounds
     * @return  the created effect
     */
    public static DistractionEffect createWithDuration(final int duration) {
        // Unlike the other bonus effects, the amount is fixed here; only the duration is chosen.
        return new DistractionEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public DistractionEffect() {
    }

    /**
     * Constructor
     *
     * @param duration  the duration of the distraction in rounds
     */
    private DistractionEffect(final int duration) {
        // The penalty is kept in the bonus field as -30, so getBonus() returns a negative value
        // for this effect.
        super(duration, DEFAULT_PENALTY);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-distraction";
    }
}
