package app.tasks;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * {@link CancellationToken} backed by a task: cancellation counts as requested
 * once {@link #source} has completed, and listeners are notified on the main
 * thread when it succeeds.
 */
public final class CancellationTokenImpl extends CancellationToken {
    public final GameContext source = new GameContext();

    @Override
    public final boolean isCancellationRequested() {
        GameContext cont = source;
        // Any completion of source, whether success, failure or cancel, reads as a cancellation
        // request.
        return cont.isComplete();
    }

    @Override
    public final CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
        GameContext cont = source;
        MultiAdapter adapter = new MultiAdapter(listener, 0);
        // MultiAdapter kind 0 calls onCanceled on the main thread, and only when source succeeds.
        cont.addOnSuccessListener(TaskExecutors.MAIN_THREAD, adapter);
        return this;
    }
}
