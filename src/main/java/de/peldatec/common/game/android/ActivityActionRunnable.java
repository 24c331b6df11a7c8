/*
 * Runs one of three static GameActivity actions on a fixed activity, picked by an integer code, so
 * the choice can be posted as a plain Runnable.
 */
package de.peldatec.common.game.android;

public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final GameActivity activity;

    public  ActivityActionRunnable(final GameActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Code 0 runs the pending action and 1 the refresh action; any other value, negatives
        // included, falls through to the default action.
        switch (action) {
            case 0:
                GameActivity.runPendingAction(activity);
                return;
            case 1:
                GameActivity.runRefreshAction(activity);
                return;
            default:
                GameActivity.runDefaultAction(activity);
                return;
        }
    }
}
