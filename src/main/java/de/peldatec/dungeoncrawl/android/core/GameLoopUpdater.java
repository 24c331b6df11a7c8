package de.peldatec.dungeoncrawl.android.core;

import app.task.TaskDispatcher;
import de.peldatec.common.game.android.AndroidGameBase;
import de.peldatec.common.game.object.Updatable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This Updatable starts a game round task on a background thread with each update after the
 * previous round finished
 *
 */
public final class GameLoopUpdater extends AndroidGameBase implements Updatable {

    public final DungeonCrawlGame game;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final TaskDispatcher task = new TaskDispatcher(this, 11);
    public boolean roundFinished = true;
    public final AtomicLong elapsedMillis = new AtomicLong(0);
    public boolean stopped = false;
    /**
     * whether the last round executed at least one action
     */
    public boolean actionsExecuted = false;

    public GameLoopUpdater(final DungeonCrawlGame game) {
        this.game = game;
    }

    @Override
    public void update(final long elapsedTime) {
        this.elapsedMillis.addAndGet(elapsedTime);

        // The flag is cleared before submitting and set again by the task when its round ends, so
        // only one round runs at a time.
        if (roundFinished) {
            this.roundFinished = false;
            this.executor.execute(task);
        }
    }
}
