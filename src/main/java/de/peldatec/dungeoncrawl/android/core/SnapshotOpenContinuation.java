package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * Continues the opening of the autosave snapshot with resolving its conflicts and committing the
 * game state. The fields are typed Object and cast back in then().
 */
public final class SnapshotOpenContinuation implements Continuation {
    public final Object client;
    public final Object tag;
    public final Object owner;

    public SnapshotOpenContinuation(GoogleSavedGameStore googleSavedGameStore, SnapshotsClient snapshotsClient) {
        this.owner = googleSavedGameStore;
        this.client = snapshotsClient;
        // then() casts this field to String, so this layout must keep a String here.
        this.tag = "autosave";
    }

    @Override
    public Object then(Task task) throws IOException {
        return GoogleSavedGameStore.commitSnapshotAfterOpen((GoogleSavedGameStore)this.owner, (SnapshotsClient)this.client, (String)this.tag, task);
    }
}
