package e;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Obfuscated name of androidx.appcompat.app.AlertDialog.Builder. It keeps what the game sets
 * (title and view in {@link #a}, the buttons) and builds an {@link j_2}, the real AlertDialog
 * under its obfuscated name, since the library's own builder can only create the plain class.
 */
public class i_2 {
    /** The builder's parameters (AlertDialog.Builder's field P). */
    public final f a;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

    public i_2(final Context context) {
        this.a = new f(context);
    }

    /**
     * create(): builds the dialog from the parameters and buttons set so far.
     */
    public final j_2 a() {
        final j_2 dialog = new j_2(this.a.a);

        if (this.a.d != null) {
            dialog.setTitle(this.a.d);
        }
        if (this.a.q != null) {
            dialog.setView(this.a.q);
        }
        for (int i = 0; i < 3; i++) {
            if (this.buttonTexts[i] != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE - i, this.buttonTexts[i], this.buttonListeners[i]);
            }
        }

        return dialog;
    }

    /**
     * setPositiveButton(android.R.string.ok, listener): R8 folded the constant button text into
     * this method.
     */
    public final i_2 f(final DialogInterface.OnClickListener listener) {
        return this.setButton(DialogInterface.BUTTON_POSITIVE, this.a.a.getText(android.R.string.ok), listener);
    }

    /**
     * Keeps a button for {@link #a()}; which is DialogInterface.BUTTON_POSITIVE, _NEGATIVE or
     * _NEUTRAL.
     */
    protected final i_2 setButton(final int which, final CharSequence text, final DialogInterface.OnClickListener listener) {
        this.buttonTexts[DialogInterface.BUTTON_POSITIVE - which] = text;
        this.buttonListeners[DialogInterface.BUTTON_POSITIVE - which] = listener;

        return this;
    }
}
