package app.character.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import main.GameActivity;
import app.dispatch.HandlerRunnable;
import app.dispatch.ObserverUpdate;

import de.peldatec.dungeoncrawl.android.core.GameCallable;
import de.peldatec.dungeoncrawl.android.free.R;

/*
 * useful abstractions to display progress indicators on top of a GameMap
 */
public abstract class ProgressIndicator {

    /**
     * Shows a progress indicator while a GameCallable is executed, e.g. the building of a GameMap
     *
     * @param activity      activity to run in
     * @param code          {@link GameCallable} to execute
     * @return  the result of the passed {@link GameCallable}
     */
    public static Object runOnGameMapWithProgressIndicator(final GameActivity activity, final GameCallable code) {
        // The bar is created on the calling thread and only attached to the view hierarchy later,
        // on the UI thread.
        final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        final ViewGroup view = (ViewGroup) activity.findViewById(R.id.gameMapView);

        try {
            // code.call() runs on the current thread. If that is the UI thread, the indicator is
            // added but never drawn before the finally block removes it.
            activity.runOnUiThread(new ObserverUpdate(activity, view, progressBar, params, 5));
            return code.call();
        } catch (Exception e) {
            // Checked exceptions from the callable are wrapped so callers need not declare them.
            // The hide step in finally still runs.
            throw new RuntimeException(e);
        } finally {
            // This runs on success and on failure, so touch input is always re-enabled and the bar
            // removed.
            activity.runOnUiThread(new HandlerRunnable(progressBar, view, activity, 10));
        }
    }

    private static void doShowIndicator(Activity activity, ViewGroup currentView, ProgressBar progressBar, FrameLayout.LayoutParams params){
        // block touch input while the indicator is shown
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        // Add a ProgressBar on top of the current view
        if (currentView != null) {
            // Without a container the bar is never attached, but touch input is still blocked
            // until the hide step.
            currentView.addView(progressBar, params);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public static void showIndicator(Activity activity, ViewGroup currentView, ProgressBar progressBar, FrameLayout.LayoutParams params){
        doShowIndicator(activity, currentView, progressBar, params);
    }

    private static void doHideIndicator(ProgressBar progressBar, ViewGroup currentView, Activity activity){
        progressBar.setVisibility(View.INVISIBLE);

        if (currentView != null) {
            // Removing a bar that was never added to this container does nothing.
            currentView.removeView(progressBar);
        }

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public static void hideIndicator(ProgressBar progressBar, ViewGroup currentView, Activity activity){
        doHideIndicator(progressBar, currentView, activity);
    }
}
