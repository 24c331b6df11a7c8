package a0;

import de.peldatec.dungeoncrawl.android.core.NotificationPermissionHelper;

/**
 * Runnable that reports the notification permission request once it was granted or asked for.
 */
public final class a_2 implements Runnable {

    public final int kind;
    public final NotificationPermissionHelper helper;

    public a_2(final NotificationPermissionHelper helper, final int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void run() {
        NotificationPermissionHelper.notifyPermissionRequested(this.helper);
    }
}
