package base;

import android.content.DialogInterface;

/**
 * Button listener of a dialog that runs a task; every kind runs it
 */
public final class DialogClickAction implements DialogInterface.OnClickListener {

    public final int kind;
    public final Runnable task;

    public DialogClickAction(final int kind, final Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.task.run();
    }
}
