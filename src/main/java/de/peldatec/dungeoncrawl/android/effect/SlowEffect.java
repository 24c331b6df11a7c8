package de.peldatec.dungeoncrawl.android.effect;

/**
 * Slow effect
 *
 */
public class SlowEffect extends AbstractEffect {

    /**
     * Factory method to create the effect
     *
     * @param duration the effect's duration
     * @return the effect
     */
    public static SlowEffect createWithDuration(final int duration) {
        // Slow has no bonus; only the remaining rounds are kept and saved.
        return new SlowEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public SlowEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the effect's duration
     */
    private SlowEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-slow";
    }
}
