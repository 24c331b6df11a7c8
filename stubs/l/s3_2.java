package l;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Obfuscated name of androidx.appcompat's tooltip helper for API 26 and later.
 */
public final class s3_2 {

    private s3_2() {
    }

    /**
     * Sets the tooltip text of the view.
     */
    public static void a(final View view, final CharSequence tooltipText) {
        TooltipCompat.setTooltipText(view, tooltipText);
    }
}
