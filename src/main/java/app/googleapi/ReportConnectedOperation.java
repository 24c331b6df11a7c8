/*
 * An operation that, on execute, passes null to owner.a.x.zab. The zabf state goes to the base
 * class.
 */
package app.googleapi;

import com.google.android.gms.common.api.internal.zaaj;
import com.google.android.gms.common.api.internal.zabf;

public final class ReportConnectedOperation extends GoogleApiOperation {
	public final zaaj owner;

	public ReportConnectedOperation(zaaj owner, zabf state) {
		super(state);
		this.owner = owner;
	}

	@Override
	public final void execute() {
		this.owner.a.x.zab(null);
	}
}
