/*
 * Collects Runnables and runs them all when the lifecycle reaches onStop.
 */
package app.googleapi;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.LifecycleFragment;

import java.util.ArrayList;

public final class PendingRunnablesCallback extends LifecycleCallback {

	public ArrayList pendingRunnables = new ArrayList();

	@Override
	public final void onStop() {
		ArrayList oldRunnables;
		// The swap under the lock hands the old list to this call alone. Runnables run outside the
		// lock in insertion order. Any added meanwhile go into the new list and wait for the next
		// onStop.
		synchronized (this) {
			oldRunnables = this.pendingRunnables;
			this.pendingRunnables = new ArrayList();
		}
		for (Object runnableObj : oldRunnables) {
			Runnable runnable = (Runnable) runnableObj;
			runnable.run();
		}
	}

	public PendingRunnablesCallback(LifecycleFragment lifecycleFragment) {
		super(lifecycleFragment);
	}
}
