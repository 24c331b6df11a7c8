package de.peldatec.dungeoncrawl.android.effect;

/**
 * Entangle effect
 *
 */
public class EntangleEffect extends AbstractEffect {

    /**
     * Factory method to create the effect
     *
     * @param duration the effect's duration
     * @return the effect
     */
    public static EntangleEffect createWithDuration(final int duration) {
        // Entangle has no bonus; its only state is the remaining duration, so it is saved through
        // AbstractEffect alone.
        return new EntangleEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public EntangleEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the effect's duration
     */
    private EntangleEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-net";
    }
}
