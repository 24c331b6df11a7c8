package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * Continues a finished conflict resolution with writing the game state into the opened snapshot
 * and committing it.
 */
public final class SnapshotCommitContinuation implements Continuation {
    public final GoogleSavedGameStore store;
    public final SnapshotsClient client;
    public final String summary;
    public final SnapshotsClient.DataOrConflict result;
    public final int kind;

    public SnapshotCommitContinuation(final GoogleSavedGameStore store, final SnapshotsClient client, final String summary,
                                      final SnapshotsClient.DataOrConflict result, final int kind) {
        this.store = store;
        this.client = client;
        this.summary = summary;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public Object then(final Task task) throws IOException {
        // every kind writes and commits the snapshot
        switch (this.kind) {
            default:
                return GoogleSavedGameStore.writeAndCommitSnapshot(this.store, this.client, this.summary, this.result, task);
        }
    }
}
