package ui;

import app.task.TaskDispatcher;
import de.peldatec.dungeoncrawl.android.core.GameLoopUpdater;

/**
 * Updates the game screen on the UI thread after a game round: every kind refreshes the
 * quick-action bar for the hero's new situation
 */
public final class UiUpdateTask implements Runnable {

    /**
     * dispatcher running the game rounds
     */
    public final TaskDispatcher dispatcher;
    public final int kind;

    public UiUpdateTask(final TaskDispatcher dispatcher, final int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((GameLoopUpdater) this.dispatcher.target).game.updateQuickActionsBar();
    }
}
