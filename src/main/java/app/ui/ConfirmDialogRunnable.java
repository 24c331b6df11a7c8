/*
 * Captures everything a yes/no dialog needs so the dialog can be built now and shown later,
 * handing all five values unchanged to DialogHelper.showConfirmDialog when run.
 */
package app.ui;

import android.app.Activity;

import app.dialog.DialogHelper;

/**
 * Shows a yes/no dialog when run; DialogHelper posts it to the UI thread.
 */
public final class ConfirmDialogRunnable implements Runnable {

    public final Activity activity;
    public final String title;
    public final String message;
    public final Runnable yesAction;
    public final Runnable noAction;

    /**
     * Only stores the values; no dialog appears until run is called, and each call of run shows a
     * new one.
     */
    public ConfirmDialogRunnable(final Activity activity, final String title, final String message, final Runnable yesAction, final Runnable noAction) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.yesAction = yesAction;
        this.noAction = noAction;
    }

    @Override
    public final void run() {
        DialogHelper.showConfirmDialog(this.activity, this.title, this.message, this.yesAction, this.noAction);
    }
}
