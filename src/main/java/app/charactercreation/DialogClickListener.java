/*
 * Routes a dialog button click by mode. Mode 0 saves a style choice through GameActivity and reads
 * target as an AtomicBoolean. Any other mode passes the click to the free edition's earn-gems
 * handler and reads target as an Activity.
 */
package app.charactercreation;

import main.GameActivity;

import android.app.Activity;
import android.content.DialogInterface;

import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forwards a dialog button click to the owner activity, depending on the mode
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public final GameActivity owner;
    public final Object target;

    public DialogClickListener(GameActivity owner, Object target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The casts fail with ClassCastException if target does not match the mode, or if a
        // nonzero mode has an owner that is not a DungeonCrawlGameActivityFree.
        switch (mode) {
            case 0:
                GameActivity.saveStyleChoice(owner, (AtomicBoolean)target, dialog, which);
                break;
            default:
                DungeonCrawlGameActivityFree.onEarnGemsClicked((DungeonCrawlGameActivityFree)owner, (Activity)target, dialog, which);
                break;
        }
    }
}
