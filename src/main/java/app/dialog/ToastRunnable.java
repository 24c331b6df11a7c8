package app.dialog;

import android.app.Activity;

/**
 * Shows a styled toast when run, e.g. on the UI thread
 */
public final class ToastRunnable implements Runnable {

    /**
     * activity showing the toast
     */
    public final Activity activity;
    /**
     * text of the toast
     */
    public final CharSequence text;
    /**
     * duration of the toast
     */
    public final int duration;

    /**
     * Create the runnable
     *
     * @param activity activity showing the toast
     * @param text     text of the toast
     * @param duration duration of the toast, e.g. {@link android.widget.Toast#LENGTH_LONG}
     */
    public ToastRunnable(final Activity activity, final CharSequence text, final int duration) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        DialogHelper.showStyledToast(this.activity, this.text, this.duration);
    }
}
