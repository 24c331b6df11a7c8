/*
 * Runs an AsyncTaskWorker as a FutureTask and, when it completes, reports the outcome to the
 * owning Direction. A result, or null after cancellation, is posted only while the owner's
 * taskInvoked flag reads false. A worker failure surfaces as a RuntimeException that carries the
 * original cause.
 */
package app.async;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A class to define the future of an Asynchronous Task.
 */
public final class AsyncTaskFuture extends FutureTask {
    public final Direction owner;

    public AsyncTaskFuture(Direction direction, AsyncTaskWorker worker) {
        super(worker);
        this.owner = direction;
    }

    @Override
    public final void done() {
        Direction direction = this.owner;
        try {
            // FutureTask calls done() only after the task has completed, so get() returns without
            // waiting.
            Object obj = get();
            if (!direction.taskInvoked.get())
                direction.postResult(obj);
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e2) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e2.getCause());
        } catch (CancellationException e3) {
            if (!direction.taskInvoked.get()) direction.postResult(null);
        } catch (Throwable th) {
            throw new RuntimeException("An error occurred while executing doInBackground()", th);
        }
    }
}
