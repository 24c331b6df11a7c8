package x5;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import e.i_2;

/**
 * Obfuscated name of com.google.android.material.dialog.MaterialAlertDialogBuilder: the dialog
 * builder {@link i_2} on the context themed by the real MaterialAlertDialogBuilder.
 */
public class b_2 extends i_2 {

    public b_2(final Context context) {
        super(new MaterialAlertDialogBuilder(context).getContext());
    }

    /**
     * setPositiveButton(text, listener).
     */
    public final b_2 g(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return (b_2) this.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * setNegativeButton(text, listener).
     */
    public final b_2 c(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return (b_2) this.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * setNeutralButton(text, listener).
     */
    public final b_2 d(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return (b_2) this.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }
}
