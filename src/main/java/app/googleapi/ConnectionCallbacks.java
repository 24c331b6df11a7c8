/*
 * Feeds connection results, a bundle and suspensions from one of two sources into a shared a_2.
 * callbackType 0 selects the first source and any other value selects the second. Every method
 * takes manager.v before touching manager's fields and releases it in finally, so updates from
 * both sources are serialized. Result and bundle updates end by calling a_2.d(manager) while the
 * lock is still held.
 */
package app.googleapi;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.a_2;
import com.google.android.gms.common.api.internal.zabz;

import java.util.concurrent.locks.Lock;

public final class ConnectionCallbacks implements zabz {
	/**
	 * A value of 0 routes results to s and suspensions to n; any other value routes results to t
	 * and suspensions to m.
	 */
	public final int callbackType;
	public final a_2 manager;

	public ConnectionCallbacks(a_2 manager, int callbackType) {
		this.callbackType = callbackType;
		this.manager = manager;
	}

	@Override
	public final void zaa(ConnectionResult result) {
		// A failure is handled like a success; the branches differ only in the field written, so s
		// and t each hold their own source's latest result.
		switch (this.callbackType) {
			case 0:
				a_2 manager = this.manager;
				Lock lock = manager.v;
				lock.lock();
				try {
					manager.s = result;
					a_2.d(manager);
				}
				finally {
					lock.unlock();
				}
				return;
			default:
				manager = this.manager;
				lock = manager.v;
				lock.lock();
				try {
					manager.t = result;
					a_2.d(manager);
				}
				finally {
					lock.unlock();
				}
		}
	}

	@Override
	public final void zab(Bundle bundle) {
		switch (this.callbackType) {
			case 0:
				a_2 manager = this.manager;
				Lock lock = manager.v;
				lock.lock();
				try {
					// The first bundle is kept as given, even when null. Later non-null bundles
					// are merged in with putAll, so a repeated key takes the newer value.
					Bundle bundle2 = manager.r;
					if (bundle2 == null) {
						manager.r = bundle;
					} else if (bundle != null) {
						bundle2.putAll(bundle);
					}
					ConnectionResult connectionResult = ConnectionResult.RESULT_SUCCESS;
					manager.s = connectionResult;
					a_2.d(manager);
				}
				finally {
					lock.unlock();
				}
				return;
			default:
				manager = this.manager;
				Lock lock2 = manager.v;
				lock2.lock();
				try {
					// The second source records success without touching r, so its bundle argument
					// is dropped.
					ConnectionResult connectionResult2 = ConnectionResult.RESULT_SUCCESS;
					manager.t = connectionResult2;
					a_2.d(manager);
				}
				finally {
					lock2.unlock();
				}
		}
	}

	@Override
	public final void zac(int cause, boolean allowRetry) {
		ConnectionCallbacks connectionCallbacks;
		switch (this.callbackType) {
			case 0:
				connectionCallbacks = this;
				a_2 manager = connectionCallbacks.manager;
				Lock lock = manager.v;
				Lock sameLock = manager.v;
				lock.lock();
				try {
					// If u is false and t already holds a success, u becomes true and only n is
					// notified. If u is true, or t is null or a failure, u is reset, k.zac is
					// called and both results are cleared.
					boolean status = manager.u;
					if (!status) {
						ConnectionResult connectionResult3 = manager.t;
						if (connectionResult3 != null) {
							boolean success3 = connectionResult3.isSuccess();
							if (success3) {
								manager.u = true;
								manager.n.onConnectionSuspended(cause);
								return;
							}
						}
					}
					manager.u = false;
					manager.k.zac(cause, allowRetry);
					ConnectionResult connectionResult5 = null;
					manager.t = connectionResult5;
					manager.s = connectionResult5;
				} finally {
					sameLock.unlock();
				}
				return;
			default:
				connectionCallbacks = this;
				manager = connectionCallbacks.manager;
				lock = manager.v;
				sameLock = manager.v;
				lock.lock();
				try {
					// Here u alone decides. If it is false, it becomes true and m is notified. If
					// it is true, it is reset, k.zac runs and s and t are cleared.
					boolean status = manager.u;
					if (status) {
						manager.u = false;
						manager.k.zac(cause, allowRetry);
						ConnectionResult connectionResult6 = null;
						manager.t = connectionResult6;
						manager.s = connectionResult6;
					} else {
						manager.u = true;
						manager.m.onConnectionSuspended(cause);
					}
				} finally {
					sameLock.unlock();
				}
				return;
		}
	}
}
