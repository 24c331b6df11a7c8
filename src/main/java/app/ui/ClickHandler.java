package app.ui;

import android.content.DialogInterface;

import app.charactercreation.BaseTutorialActivity;
import app.dialog.DialogHelper;

import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;

import main.GameActivity;

/**
 * Dialog button listener without captured values; the type selects the handler that runs on a
 * click.
 */
public final class ClickHandler implements DialogInterface.OnClickListener {

    /**
     * 3: dismiss an alert, 4: dismiss a message, 6: exit the app, any other value: dismiss the "not
     * enough gems" message
     */
    public final int type;

    public ClickHandler(final int type) {
        this.type = type;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.type) {
            case 3:
                DialogHelper.dismissDialog(dialog, which);
                return;
            case 4:
                DungeonCrawlGameActivityFree.dismissDialog2(dialog, which);
                return;
            case 6:
                BaseTutorialActivity.onExitDialogClick(dialog, which);
                return;
            default:
                GameActivity.onNotEnoughGemsDialogClick(dialog, which);
        }
    }
}
