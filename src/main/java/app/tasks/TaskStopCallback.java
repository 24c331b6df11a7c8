/*
 * Ties task steps to an activity's lifecycle. getOrCreate finds or registers one callback per
 * activity fragment under the tag TaskOnStopCallback, addStopListener records steps, and onStop
 * cancels every live step and forgets them all.
 */
package app.tasks;

import android.app.Activity;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lifecycle callback registered on an activity's {@link LifecycleFragment}.
 * It keeps weak references to task steps and cancels all of them when the
 * activity stops.
 */
public final class TaskStopCallback extends LifecycleCallback {
	public final ArrayList stopListeners;
	
	public TaskStopCallback(LifecycleFragment fragment) {
		super(fragment);
		stopListeners = new ArrayList();
		fragment.addCallback("TaskOnStopCallback", this);
	}

	public static TaskStopCallback getOrCreate(Activity activity) {
		LifecycleFragment fragment = LifecycleCallback.getFragment(activity);
		// Locking the fragment makes lookup and creation one step, so two threads cannot both
		// create and register a callback for the same activity.
		synchronized(fragment) {
			TaskStopCallback callback = (TaskStopCallback) fragment.getCallbackOrNull("TaskOnStopCallback", TaskStopCallback.class);
			if (callback == null) {
				callback = new TaskStopCallback(fragment);
			}
			
			return callback;
		}
	}

	public final void addStopListener(TaskStep step) {
		synchronized (stopListeners) {
			// Only weak references are kept, so registering a step does not keep it alive; steps
			// that have been collected are skipped in onStop.
			stopListeners.add(new WeakReference(step));
		}
	}

	@Override
	public final void onStop() {
		synchronized (stopListeners) {
			for (WeakReference reference : (ArrayList<WeakReference>) stopListeners) {
				TaskStep step = (TaskStep) reference.get();
				if (step != null) {
					step.cancel();
				}
			}
			// The list is emptied after each stop, so a step is canceled at most once and must be
			// added again to be canceled on a later stop.
			stopListeners.clear();
		}
	}
	
}
