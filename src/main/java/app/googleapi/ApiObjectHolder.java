/*
 * Wraps a single zadc reference in one immutable field.
 */
package app.googleapi;

import com.google.android.gms.common.api.internal.zadc;

public final class ApiObjectHolder {
	public final zadc wrapped;

	public ApiObjectHolder(zadc wrapped) {
		this.wrapped = wrapped;
	}

}
