package de.peldatec.dungeoncrawl.android.effect;

/**
 * Repel undead effect
 *
 */
public class RepelUndeadEffect extends AbstractEffect {

    /**
     * Factory method to create the effect
     *
     * @param duration the effect's duration
     * @return the effect
     */
    public static RepelUndeadEffect createWithDuration(final int duration) {
        // No bonus is attached, and the effect is active only while its remaining duration is
        // above zero.
        return new RepelUndeadEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public RepelUndeadEffect() {
    }

    /**
     * Constructor
     *
     * @param duration the effect's duration
     */
    private RepelUndeadEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        return "overlay-repel-undead";
    }
}
