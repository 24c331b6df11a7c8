/*
 * When garbage collection finalizes this holder, it passes result.h to BasePendingResult.zal and
 * then runs the superclass finalizer.
 */
package app.googleapi;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ResultReleaser {
	public final BasePendingResult result;

	public ResultReleaser(BasePendingResult result) {
		this.result = result;
	}

	@Override
	public final void finalize() throws Throwable {
		BasePendingResult.zal(this.result.h);
		super.finalize();
	}
}
