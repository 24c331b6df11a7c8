/*
 * Packages an activity, a dialog and a bonus day so that showing the daily login bonus dialog can
 * be handed to another thread as a plain Runnable.
 */
package dialog;

import app.character.ui.DailyLoginBonusDialog;
import main.GameActivity;

/**
 * Shows the daily login bonus dialog, e.g. on the UI thread
 */
public final class DailyBonusDialogRunnable implements Runnable {

    public final GameActivity activity;
    public final DailyLoginBonusDialog dialog;
    public final int bonusDay;

    public DailyBonusDialogRunnable(final GameActivity activity, final DailyLoginBonusDialog dialog, final int bonusDay) {
        this.activity = activity;
        this.dialog = dialog;
        this.bonusDay = bonusDay;
    }

    @Override
    public void run() {
        // Passes all three captured fields unchanged to the static GameActivity method.
        GameActivity.showDailyBonusDialog(this.activity, this.dialog, this.bonusDay);
    }
}
