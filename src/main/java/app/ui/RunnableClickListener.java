package app.ui;

import android.content.DialogInterface;

import app.dialog.DialogHelper;

/**
 * Dialog button listener that runs an action; type 1 is the "yes" button, any other type the "no"
 * button, whose action may be null.
 */
public final class RunnableClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Runnable action;

    public RunnableClickListener(final int type, final Runnable action) {
        this.type = type;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.type) {
            case 1:
                DialogHelper.runClick(this.action, dialog, which);
                return;
            default:
                DialogHelper.runOptionalClick(this.action, dialog, which);
        }
    }
}
