package e;

import android.content.Context;
import android.view.View;

/**
 * Obfuscated name of androidx.appcompat's AlertController.AlertParams (the builder's field P),
 * which is package-private in the library: holds the context, title and view that the game sets
 * on a dialog builder; {@link i_2#a()} applies them through AlertDialog's public setters.
 */
public final class f {
    /** The builder's themed context (mContext). */
    public final Context a;
    /** The dialog title (mTitle). */
    public CharSequence d;
    /** The custom content view (mView). */
    public View q;

    f(final Context context) {
        this.a = context;
    }
}
