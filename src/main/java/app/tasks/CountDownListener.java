/*
 * Lets a thread wait for a task outcome. It is registered as a success, failure and cancel
 * listener, and any of those callbacks counts the latch down, so anyone waiting on latch wakes on
 * the first outcome.
 */
package app.tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

/** One-shot latch that is released when a task succeeds, fails or is canceled. */
public final class CountDownListener implements OnSuccessListener, OnFailureListener, OnCanceledListener, playtasks.TaskFailureListener, playtasks.TaskOnSuccessListener {
	public final int kind;
	public final CountDownLatch latch;
	
	/**
	 * Both kind branches build a latch with count 1, so one callback releases it and later
	 * callbacks leave it at zero.
	 */
	public CountDownListener(int kind) {
		this.kind = kind;
		switch (kind) {
			case 1:
				this.latch = new CountDownLatch(1);
				break;
			default:
				this.latch = new CountDownLatch(1);
		}
	}

	@Override
	public void onCanceled() {
		latch.countDown();
	}

	@Override
	public final void onFailure(Exception exc) {
		switch(kind) {
			case 0:
				latch.countDown();
				break;
			default:
				latch.countDown();
		}
	}

	@Override
	public final void onSuccess(Object obj) {
		switch (kind) {
			case 0:
				latch.countDown();
				break;
			default:
				latch.countDown();
		}
	}
}
