/*
 * Dispatches queued image groups to a thread pool once their dependencies have finished loading.
 * Each pending entry pairs a group with the collection of groups it depends on, and the finished
 * and running collections are handed to the TileLoadTask submitted for a group.
 */
package de.peldatec.dungeoncrawl.android.core;

import threading.ThreadUtils;
import app.dispatch.TileLoadTask;
import loading.LoadingTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class QueueProcessor extends LoadingTask {
    public final List running;
    public final Deque pending;
    public final Set finished;

    public QueueProcessor(final Deque pending, final ArrayList running,
                          Set finished) {
        this.pending = pending;
        this.running = running;
        this.finished = finished;
    }

    public void execute(final ExecutorService tp) {
        // process the queue as long as no group is running
        while (!this.pending.isEmpty() && this.running.isEmpty()) {
            final Map.Entry imageGroup = (Map.Entry) this.pending.pop();
            // A group with no dependencies is ready at once; otherwise every dependency must
            // already be in finished.
            final boolean dependenciesMet = ((Collection) imageGroup.getValue()).isEmpty()
                    || ((Collection) imageGroup.getValue()).stream().allMatch(this.finished::contains);

            if (dependenciesMet) {
                tp.submit(new TileLoadTask(imageGroup, this.finished, this.running, 2));
            } else {
                // re-queue the group until all of its dependencies are finished
                this.pending.add(imageGroup);
                // The group goes to the tail while pop takes from the head, so other groups are
                // tried first; the short sleep keeps an unready queue from cycling at full speed.
                ThreadUtils.sleep(10L, TimeUnit.MILLISECONDS);
            }
        }
    }
}
