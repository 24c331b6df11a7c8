/*
 * Logs a debug line for each connection failure, then hands the result to the zak helper together
 * with the client id fixed at construction.
 */
package app.googleapi;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zak;

public final class AutoManageFailureListener implements GoogleApiClient.OnConnectionFailedListener {
	public final zak autoManageHelper;
	public final int clientId;
	public final GoogleApiClient client;
	public final GoogleApiClient.OnConnectionFailedListener listener;

	public AutoManageFailureListener(zak autoManageHelper, int clientId, GoogleApiClient client, GoogleApiClient.OnConnectionFailedListener listener) {
		this.autoManageHelper = autoManageHelper;
		this.clientId = clientId;
		this.client = client;
		this.listener = listener;
	}

	@Override
	public final void onConnectionFailed(ConnectionResult result) {
		// String.valueOf turns a null result into the text "null", so the log line is still built.
		String message = "beginFailureResolution for ".concat(String.valueOf(result));
		Log.d("AutoManageHelper", message);
		int i = this.clientId;
		// Only the result and clientId are passed on; the stored client and listener are not read
		// in this method.
		this.autoManageHelper.zah(result, i);
	}
}
