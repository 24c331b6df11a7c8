package tasks;

import app.util.AppUtils;

import java.util.concurrent.Callable;

/**
 * Runs storage work, such as reading or writing a saved game, and logs how long it took
 */
public final class ItemCardBinder {

    private ItemCardBinder() {
    }

    /**
     * Run the work on the calling thread
     *
     * @param work work to run
     * @return result of the work
     * @throws RuntimeException wrapping the exception the work threw
     */
    public static Object dispatch(final Callable<?> work) {
        return AppUtils.executeLogged(work, work.getClass().getSimpleName());
    }
}
