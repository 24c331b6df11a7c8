package j0;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Obfuscated name of androidx.core.text.HtmlCompat.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * fromHtml(source, flags).
     */
    public static Spanned a(final String source, final int flags) {
        return HtmlCompat.fromHtml(source, flags);
    }
}
