package threading;

import java.util.concurrent.TimeUnit;

/**
 * Helpers for threads
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Let the current thread sleep; an interruption ends the sleep early and keeps the thread's
     * interrupted state
     *
     * @param duration duration to sleep
     * @param unit     unit of the duration
     */
    public static void sleep(final long duration, final TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
