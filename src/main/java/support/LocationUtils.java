package support;

/**
 * Helper for the input handling of the game views
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Consume an input: run the action bound to it, if there is one
     *
     * @param binding action bound to a key or touch listener, or null if none is bound
     */
    public static void consume(final Object binding) {
        if (binding instanceof Runnable) {
            ((Runnable) binding).run();
        }
    }
}
