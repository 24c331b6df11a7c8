/*
 * Removes a finished pending result from owner.a.
 */
package app.googleapi;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zaad;

public final class RemoveOnCompleteListener implements PendingResult.StatusListener {
	public final zaad owner;
	public final BasePendingResult pendingResult;

	public RemoveOnCompleteListener(zaad owner, BaseImplementation.ApiMethodImpl pendingResult) {
		this.owner = owner;
		this.pendingResult = pendingResult;
	}

	/**
	 * The status is ignored, so the removal happens on success, failure or cancellation alike.
	 */
	@Override
	public final void onComplete(Status status) {
		this.owner.a.remove(this.pendingResult);
	}
}
