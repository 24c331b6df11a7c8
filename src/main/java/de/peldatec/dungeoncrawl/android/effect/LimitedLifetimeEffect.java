package de.peldatec.dungeoncrawl.android.effect;

/**
 * A limited lifetime effect is used for actors that have a limited lifetime.
 *
 */
public class LimitedLifetimeEffect extends AbstractEffect {

    /**
     * Create the effect
     *
     * @param duration the effect's duration
     * @return the effect
     */
    public static LimitedLifetimeEffect createWithDuration(final int duration) {
        return new LimitedLifetimeEffect(duration);
    }

    /**
     * default constructor for use in serializable framework
     */
    public LimitedLifetimeEffect() {
    }

    /**
     * Create the effect
     *
     * @param duration the effect's duration
     */
    private LimitedLifetimeEffect(final int duration) {
        super(duration);
    }

    @Override
    public String getOverlayImageId() {
        // No overlay image. This effect only tracks how many rounds the actor has left, through
        // isActive.
        return null;
    }
}
