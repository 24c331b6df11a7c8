/*
 * Bridges a task to a GameContext. When dispatched as a queued step, it schedules a
 * DispatchRunnable on executor that carries itself, the task and a code chosen by kind. Its
 * success, failure and cancel callbacks copy whatever outcome arrives into source. The
 * continuation is only stored for that runnable; nothing here calls it.
 */
package app.tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import dispatch.DispatchRunnable;

/** Task step that schedules its work on {@link #executor} and forwards outcomes to {@link #source}. */
public final class TaskDispatcher implements TaskStep, OnSuccessListener, OnFailureListener, OnCanceledListener {
	
	public final int kind;
	public final Executor executor;
	public final Continuation continuation;
	public final GameContext source;
	
	public TaskDispatcher(Executor executor, Continuation continuation, GameContext source, int kind) {
		this.kind = kind;
		this.executor = executor;
		this.continuation = continuation;
		this.source = source;
	}
	
	@Override
	public final void dispatch(Task task) {
		// Kind 0 passes code 23 and every other kind passes 24; both are handed to executor rather
		// than run inline.
		switch (kind) {
			case 0:
				DispatchRunnable runnable = new DispatchRunnable(this, task, 23, false);
				executor.execute(runnable);
				break;
			default:
				DispatchRunnable otherRunnable = new DispatchRunnable(this, task, 24, false);
				executor.execute(otherRunnable);
		}
	}
	
	@Override
	public void onCanceled() {
		source.setCanceled();
	}
	
	@Override
	public void onFailure(Exception exc) {
		source.setException(exc);
	}
	
	@Override
	public void onSuccess(Object obj) {
		source.setResult(obj);
	}

	/**
	 * Throws for every kind, so a TaskDispatcher must not be added to TaskStopCallback, whose
	 * onStop calls cancel on each live step.
	 */
	@Override
	public final void cancel() {
		switch (kind) {
			case 0:
					throw new UnsupportedOperationException();
				default:
					throw new UnsupportedOperationException();
		}
	}
}
