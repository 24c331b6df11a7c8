/*
 * Reports a service binding result back to a zaaw connection attempt. The zaaw is held through a
 * WeakReference, so this callback does not keep it reachable and does nothing once it is
 * collected. The work runs under connecting.b and only while connecting.g(0) holds.
 */
package app.googleapi;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;

public final class ConnectionReportCallback implements BaseGmsClient.ConnectionProgressReportCallbacks {
	public final boolean autoConnect;
	public final WeakReference clientRef;
	public final Api api;

	public ConnectionReportCallback(zaaw connecting, Api api, boolean autoConnect) {
		this.clientRef = new WeakReference(connecting);
		this.api = api;
		this.autoConnect = autoConnect;
	}

	@Override
	public final void onReportServiceBinding(ConnectionResult connectionResult) {
		zaaw connecting = (zaaw) this.clientRef.get();
		if (connecting == null) {
			return;
		}
		String str = "onReportServiceBinding must be called on the GoogleApiClient handler thread";
		Looper myLooper = Looper.myLooper();
		Looper looper = connecting.a.w.getLooper();
		// checkState throws IllegalStateException when the call arrives on any thread other than
		// the looper of connecting.a.w.
		Preconditions.checkState(myLooper == looper, str);
		Lock lock = connecting.b;
		lock.lock();
		try {
			Api api = this.api;
			boolean autoConnect = this.autoConnect;
			boolean stepMatches = connecting.g(0);
			if (stepMatches) {
				boolean success = connectionResult.isSuccess();
				// A successful result is not recorded; only a failure goes to e, together with the
				// api and the autoConnect flag.
				if (!success) {
					connecting.e(connectionResult, api, autoConnect);
				}
				// h is checked after a failure as well as after a success, so f can run in either
				// case.
				boolean ready = connecting.h();
				if (ready) {
					connecting.f();
				}
			}
		} finally {
			lock.unlock();
		}
	}
}
