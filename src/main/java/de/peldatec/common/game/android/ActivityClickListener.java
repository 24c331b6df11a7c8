/*
 * Routes a click to one of three static GameActivity handlers, picked by an integer code fixed at
 * construction, and passes the clicked view along.
 */
package de.peldatec.common.game.android;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final GameActivity activity;

    public ActivityClickListener(final main.GameActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Code 0 goes to play and 1 to help; every other code, not just 2, goes to settings.
        switch (action) {
            case 0:
                GameActivity.onPlayClicked(activity, view);
                break;
            case 1:
                GameActivity.onHelpClicked(activity, view);
                break;
            default:
                GameActivity.onSettingsClicked(activity, view);
        }
    }
}
