/*
 * Wraps a read of a Play Games Snapshot as a Callable. Kind 0 returns the snapshot's bytes and any
 * other kind calls readSnapshotContents, both through GoogleSavedGameStore. An IOException reaches
 * whoever calls call().
 */
package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.snapshot.Snapshot;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Every kind reads the contents of a snapshot.
 */
public final class SnapshotOrAlarmIdCallable implements Callable {
    public final int kind;
    public final Object target;

    public SnapshotOrAlarmIdCallable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                return GoogleSavedGameStore.readSnapshotBytes((Snapshot) this.target);
            default:
                return GoogleSavedGameStore.readSnapshotContents((Snapshot) this.target);
        }
    }
}
