package e;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Obfuscated name of androidx.appcompat.app.AlertDialog: the real dialog, created by the builder
 * stubs {@link i_2} and {@link x5.b_2}.
 */
public class j_2 extends AlertDialog {
    /** The dialog's alert controller (mAlert), through which the game sets buttons. */
    public final Controller o = new Controller();

    j_2(final Context context) {
        super(context);
    }

    /**
     * Stands for AlertController, which is package-private in the library.
     */
    public final class Controller {
        /**
         * AlertController.setButton(which, text, listener, null): sets a button of the dialog.
         */
        public void d(final int which, final CharSequence text, final DialogInterface.OnClickListener listener) {
            j_2.this.setButton(which, text, listener);
        }
    }
}
