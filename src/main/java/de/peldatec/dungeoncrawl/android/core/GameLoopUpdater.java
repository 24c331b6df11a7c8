package de.peldatec.dungeoncrawl.android.core;

import app.task.TaskDispatcher;
import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.common.game.object.Updatable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This Updatable starts a task on a background thread with the first update
 *
 */
public final class GameLoopUpdater extends AndroidGameBase implements Updatable {

    public final DungeonCrawlGame game;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final TaskDispatcher task = new TaskDispatcher(this, 11);
    public boolean pendingStart = true;
    public final AtomicLong elapsedTime = new AtomicLong(0);
    public boolean stopped = false;

    public GameLoopUpdater(final DungeonCrawlGame game) {
        this.game = game;
    }

    @Override
    public void update(final long elapsedTime) {
        this.elapsedTime.addAndGet(elapsedTime);

        // The flag is cleared before submitting, so later updates never queue the task again.
        if (pendingStart) {
            this.pendingStart = false;
            this.executor.execute(task);
        }
    }
}
