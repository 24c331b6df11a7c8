package ads;

import android.content.DialogInterface;

import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;

/**
 * Buttons of the dialog asking whether to leave the game: kind 0 (Yes) closes the app, kind 1 (No)
 * leaves the running game for the title screen
 */
public final class FinishDialogListener implements DialogInterface.OnClickListener {

    public final DungeonCrawlGameActivityFree activity;
    public final int kind;

    public FinishDialogListener(final DungeonCrawlGameActivityFree activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (this.kind) {
            case 0:
                DungeonCrawlGameActivityFree.onExitConfirmed(this.activity, dialog, which);
                break;
            default:
                DungeonCrawlGameActivityFree.onExitCancelled(this.activity, dialog, which);
                break;
        }
    }
}
