/*
 * Wraps one executor and one outcome callback, and the constructor that ran sets the kind that
 * decides when dispatch schedules delivery. Kind 0 fires only for canceled tasks, 1 for any
 * outcome, 2 only for failures that are not cancellations, 3 only for successes, and 4 always.
 * Kinds 0–3 check under lock that the listener is still present, then hand a runnable to executor
 * outside the lock; cancel clears the listener so later dispatches do nothing. Kind 4 instead
 * forwards outcomes into the GameContext stored as listener.
 */
package app.tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import dispatch.DispatchRunnable;
import work.IndexedRunnable;

/**
 * Holds a listener for one kind of task outcome and, when the task is dispatched,
 * delivers the outcome on the listener's executor unless the listener has been
 * released through {@link #cancel()}. Kind 4 instead holds a
 * {@link SuccessContinuation} and forwards outcomes into a {@link GameContext}.
 */
public final class TaskListenerHolder implements TaskStep, OnSuccessListener, OnFailureListener, OnCanceledListener {
	public final int kind;
	/** Lock guarding {@link #listener}; for kind 4 this holds the continuation. */
	public final Object lock;
	public final Executor executor;
	/**
	 * For kinds 0–3 this is the user listener, which cancel sets to null. For kind 4 it is the
	 * GameContext that the onSuccess, onFailure and onCanceled callbacks complete; those callbacks
	 * cast it that way whatever the kind.
	 */
	public Object listener;
	
	public TaskListenerHolder(Executor executor, OnCanceledListener listener) {
		this.kind = 0;
		this.lock = new Object();
		this.executor = executor;
		this.listener = listener;
	}
	
	private final void clearCompleteListener() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
	
	private final void clearFailureListener() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
	
	private final void clearSuccessListener() {
		synchronized(this.lock) {
			this.listener = null;
		}
	}
	
	/**
	 * Unlike the failure and success paths, this makes no outcome test, so a kind-1 holder
	 * schedules delivery for success, failure and cancellation alike.
	 */
	private final void notifyComplete(Task task) {
		synchronized(lock) {
			Object current = listener;
			if ((OnCompleteListener)current == null) {
				return;
			}
		}
		DispatchRunnable runnable = new DispatchRunnable(this, task, 25, false);
		executor.execute(runnable);
	}
	
	private final void notifyFailure(Task task) {
		// A canceled task is excluded explicitly because it is also not successful; only a real
		// failure passes.
		if (!task.isSuccessful() && !task.isCanceled()) {
			synchronized(lock) {
				Object current = listener;
				if ((OnFailureListener)current == null) {
					return;
				}
			}
			DispatchRunnable runnable = new DispatchRunnable(this, task, 26, false);
			executor.execute(runnable);
		}
	}
	
	private final void notifySuccess(Task task) {
		if (task.isSuccessful()) {
			synchronized(this.lock) {
				Object current = listener;
				if ((OnSuccessListener)current == null) {
					return;
				}
			}
			DispatchRunnable runnable = new DispatchRunnable(this, task, 27, false);
			executor.execute(runnable);
		}
	}
	
	@Override
	public final void dispatch(Task task) {
		switch (kind) {
			case 0:
				if (task.isCanceled()) {
					synchronized(this.lock) {
						Object current = listener;
						if ((OnCanceledListener)current == null) {
							return;
						}
					}
					// Kind 0 uses an IndexedRunnable rather than a DispatchRunnable, and does
					// nothing for tasks that finished any other way.
					IndexedRunnable runnable = new IndexedRunnable(this, 23);
					executor.execute(runnable);
				}
				break;
			case 1:
				notifyComplete(task);
				break;
			case 2:
				notifyFailure(task);
				break;
			case 3:
				notifySuccess(task);
				break;
			// Kind 4 schedules without any listener or outcome check, since its lock field holds
			// the continuation rather than a guard.
			default:
				DispatchRunnable continuationRunnable = new DispatchRunnable(this, task, 28, false);
				executor.execute(continuationRunnable);
		}
	}
	@Override
	public void onCanceled() {
		((GameContext)listener).setCanceled();
	}
	
	@Override
	public void onFailure(Exception exc) {
		((GameContext)listener).setException(exc);
	}
	
	@Override
	public void onSuccess(Object obj) {
		((GameContext)listener).setResult(obj);
	}

	/**
	 * For kinds 0–3, nulls the listener under lock, so any dispatch that checks afterwards returns
	 * without scheduling; kind 4 throws instead.
	 */
	@Override
	public final void cancel() {
		switch (kind) {
			case 0:
				synchronized (lock) {
					listener = null;
				}
				break;
			case 1:
				clearCompleteListener();
				break;
			case 2:
				clearFailureListener();
				break;
			case 3:
				clearSuccessListener();
				break;
			default:
				throw new UnsupportedOperationException();
		}
	}
	
	public TaskListenerHolder(Executor executor, OnCompleteListener listener) {
		this.kind = 1;
		this.lock = new Object();
		this.executor = executor;
		this.listener = listener;
	}
	
	public TaskListenerHolder(Executor executor, OnFailureListener listener) {
		this.kind = 2;
		this.lock = new Object();
		this.executor = executor;
		this.listener = listener;
	}
	
	public TaskListenerHolder(Executor executor, OnSuccessListener listener) {
		this.kind = 3;
		this.lock = new Object();
		this.executor = executor;
		this.listener = listener;
	}
	
	/**
	 * No separate lock object is created; none of the kind-4 paths synchronize on lock.
	 */
	public TaskListenerHolder(Executor executor, SuccessContinuation continuation, GameContext source) {
		this.kind = 4;
		this.executor = executor;
		this.lock = continuation;
		this.listener = source;
	}
}
