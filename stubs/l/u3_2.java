package l;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Obfuscated name of androidx.appcompat.widget.TooltipCompatHandler (package-private in the
 * library), used below API 26: a tooltip handler for one view, handing on to TooltipCompat, which
 * keeps the library's own pending and active handlers.
 */
public final class u3_2 {
    /** The handler whose tooltip waits to be shown (sPendingHandler). */
    public static u3_2 t;
    /** The handler whose tooltip is shown (sActiveHandler). */
    public static u3_2 u;
    /** The view the tooltip belongs to (mAnchor). */
    public final View j;

    public u3_2(final View anchor, final CharSequence tooltipText) {
        this.j = anchor;
        TooltipCompat.setTooltipText(anchor, tooltipText);
    }

    /**
     * hide(): takes the tooltip off the view.
     */
    public void a() {
        TooltipCompat.setTooltipText(this.j, null);
    }

    /**
     * setPendingHandler(handler).
     */
    public static void b(final u3_2 handler) {
        t = handler;
    }
}
