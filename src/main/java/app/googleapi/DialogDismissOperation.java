/*
 * A zabw operation that resets the owner's zap callback and then closes the dialog.
 */
package app.googleapi;

import android.app.Dialog;

import app.owner.DialogOwner;

import com.google.android.gms.common.api.internal.zabw;
import com.google.android.gms.common.api.internal.zap;

public final class DialogDismissOperation extends zabw {
	public final DialogOwner owner;
	public final Dialog dialog;

	public DialogDismissOperation(DialogOwner dialogOwner, Dialog dialog) {
		super();
		this.owner = dialogOwner;
		this.dialog = dialog;
	}

	@Override
	public final void zaa() {
		// The cast assumes owner.callback is a zap; l is cleared and c is called before the dialog
		// is touched.
		zap callback = (zap) this.owner.callback;
		callback.l.set(null);
		callback.c();
		Dialog dialog = this.dialog;
		// The isShowing check skips dismiss for a dialog that is already closed.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
