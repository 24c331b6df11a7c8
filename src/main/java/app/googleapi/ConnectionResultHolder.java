/*
 * Pairs a ConnectionResult with an int errorCode. A null result makes checkNotNull throw
 * NullPointerException before either field is set.
 */
package app.googleapi;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

public final class ConnectionResultHolder {
	public final ConnectionResult connectionResult;
	public final int errorCode;

	public ConnectionResultHolder(ConnectionResult connectionResult, int errorCode) {
		Preconditions.checkNotNull(connectionResult);
		this.connectionResult = connectionResult;
		this.errorCode = errorCode;
	}

}
