/*
 * One operation type with two modes chosen by constructor. Kind 0 holds a ConnectionHelper and a
 * ConnectionResult, and forwards the result to reportFailure on the helper's original callbacks.
 * Kind 1 holds a zaak sign-in response and the zaaw it belongs to, and applies the response only
 * while connecting.g(0) holds. helper and payload are typed Object, so execute casts them by kind.
 */
package app.googleapi;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

public final class SignInResultOperation extends GoogleApiOperation {


	public final int kind;
	public final Object helper;
	public final Object payload;

	public SignInResultOperation(ConnectionHelper helper, zaaw client, ConnectionResult connectionResult) {
		super(client);
		this.kind = 0;
		this.helper = helper;
		this.payload = connectionResult;
	}

	public SignInResultOperation(zaaw client, zaaw connecting, zak helper) {
		super(client);
		this.kind = 1;
		this.payload = connecting;
		this.helper = helper;
	}

	@Override
	public final void execute() {
		if (this.kind == 0) {
			ConnectionHelper connectionHelper = (ConnectionHelper) this.helper;
			ConnectionResult result = (ConnectionResult) this.payload;
			connectionHelper.originalCallbacks.reportFailure(result);
			return;
		}
		zaaw connecting = (zaaw) this.payload;
		// When g(0) is false, the response is dropped without any change to connecting.
		boolean stepMatches = connecting.g(0);
		if (stepMatches) {
			zak signInResponse = (zak) this.helper;

			ConnectionResult connectionResult = signInResponse.zaa();
			boolean success = connectionResult.isSuccess();
			if (success) {
				// checkNotNull throws NullPointerException if a successful response carries no
				// account part.
				zav accountResponse = Preconditions.checkNotNull(signInResponse.zab());

				ConnectionResult connectionResult2 = accountResponse.zaa();
				boolean success2 = connectionResult2.isSuccess();
				if (!success2) {
					String obj = String.valueOf(connectionResult2);
					String str = "Sign-in succeeded with resolve account failure: ".concat(obj);
					Exception exc = new Exception();
					Log.wtf("GACConnecting", str, exc);
					connecting.d(connectionResult2);
					return;
				}
				// The n flag and the o, p and q values are set before f runs.
				connecting.n = true;
				connecting.o = Preconditions.checkNotNull(accountResponse.zab());
				connecting.p = accountResponse.zac();
				connecting.q = accountResponse.zad();
				connecting.f();
				return;
			}
			boolean resolution = connectionResult.hasResolution();
			// A failure without a resolution is passed to d unless l is set. When l is set, a and
			// then f run instead.
			if (connecting.l && !resolution) {
				connecting.a();
				connecting.f();
				return;
			}
			connecting.d(connectionResult);
			return;
		}
		return;
	}
}
