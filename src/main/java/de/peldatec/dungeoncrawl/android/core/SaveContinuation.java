package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

/**
 * The fields are typed Object because each constructor stores different kinds of values. Each
 * callback casts them back for one layout only.
 */
public final class SaveContinuation implements Continuation, h0.d_2 {

    public final Object client;
    public final Object tag;
    public final Object owner;

    public SaveContinuation(GoogleSavedGameStore googleSavedGameStore, SnapshotsClient snapshotsClient) {
        this.owner = googleSavedGameStore;
        this.client = snapshotsClient;
        // then() casts this field to String, so this layout must keep a String here.
        this.tag = "autosave";
    }

    @Override
    public void c() {
        // Expects the layout of the second constructor. On an instance from the first, the String
        // in tag cannot be cast to Runnable.
        u1.l_2.s((Runnable)this.owner, (u1.q_2)this.client, (Runnable)this.tag);
    }

    @Override
    public Object then(Task task) throws IOException {
        // Expects the layout of the first constructor: a store, a SnapshotsClient and a String
        // name.
        return GoogleSavedGameStore.commitSnapshotAfterOpen((GoogleSavedGameStore)this.owner, (SnapshotsClient)this.client, (String)this.tag, task);
    }

    public SaveContinuation(u1.q_2 source, a0.j_2 callback) {
        this.owner = null;
        this.client = source;
        this.tag = callback;
    }
}
