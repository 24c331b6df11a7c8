package de.peldatec.dungeoncrawl.android.effect;

/**
 * Calm effect
 *
 */
public class CalmEffect extends AbstractEffect {

    /**
     * Factory method to create the effect
     *
     * @param duration    the duration of the calm condition
     * @return the created effect
     */
    public static CalmEffect createWithDuration(final int duration) {
        // Calm carries no bonus, so it extends AbstractEffect and only counts down its duration.
        return new CalmEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public CalmEffect() {
    }


    /**
     * Constructor
     *
     * @param duration    the duration of the calm condition
     */
    private CalmEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-calm";
    }
}
