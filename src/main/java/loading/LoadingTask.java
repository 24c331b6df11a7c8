package loading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A loading job that submits its work to a thread pool. The caller creates the pool with
 * {@link #threadCount} threads and waits at most {@link #timeout} {@link #timeUnit}s for it.
 */
public abstract class LoadingTask {

    /**
     * number of threads of the pool the work runs on: one per processor
     */
    public int threadCount = Runtime.getRuntime().availableProcessors();
    /**
     * longest time to wait for the work
     */
    public long timeout = 1;
    /**
     * unit of the timeout
     */
    public TimeUnit timeUnit = TimeUnit.MINUTES;

    /**
     * Submit the work to the pool
     *
     * @param threadPool pool to run the work on
     */
    public abstract void execute(ExecutorService threadPool);
}
