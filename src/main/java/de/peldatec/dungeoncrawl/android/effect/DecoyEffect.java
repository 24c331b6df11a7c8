package de.peldatec.dungeoncrawl.android.effect;

/**
 * Decoy effect
 *
 */
public class DecoyEffect extends AbstractEffect {

    /**
     * Factory method to create the decoy effect
     *
     * @param duration    the duration of the decoy effect in rounds
     * @return the created effect
     */
    public static DecoyEffect createWithDuration(final int duration) {
        // Duration is in rounds; a value of 0 or less yields an effect that is already inactive.
        return new DecoyEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public DecoyEffect() {
    }

    /**
     * Constructor
     *
     * @param duration    the duration of the decoy effect in rounds
     */
    private DecoyEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        // Sprite-sheet key for the overlay.
        return "overlay-decoy";
    }
}
