/*
 * Carries a BitmapLoader and a WorkGenerationalId to another thread and, when run, passes both
 * with the cancelled flag to BitmapLoader.notifyExecuted.
 */
package app.dispatch;

import app.dispatch.tasks.WorkGenerationalId;

public final class BackgroundRunnable implements Runnable {

    public final BitmapLoader task;
    public final WorkGenerationalId callback;
    public final boolean cancelled;

    public BackgroundRunnable(BitmapLoader bitmapLoader, WorkGenerationalId workGenerationalId) {
        this.task = bitmapLoader;
        this.callback = workGenerationalId;
        // The only constructor fixes this at false, so run always passes false.
        this.cancelled = false;
    }

    @Override
    public final void run() {
        WorkGenerationalId workGenerationalId = this.callback;
        boolean cancelled = this.cancelled;
        BitmapLoader.notifyExecuted(this.task, workGenerationalId, cancelled);
    }
}
