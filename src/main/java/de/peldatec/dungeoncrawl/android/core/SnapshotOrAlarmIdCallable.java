package de.peldatec.dungeoncrawl.android.core;

import androidx.work.impl.WorkDatabase;

import com.google.android.gms.games.snapshot.Snapshot;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Kinds 0 and 1 read a snapshot; every other kind hands out the next alarm id.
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
            case 1:
                return GoogleSavedGameStore.readSnapshotContents((Snapshot) this.target);
            default:
                j2.l_2 workDatabaseHolder = (j2.l_2) this.target;
                k8.g_2.e(workDatabaseHolder, "this$0");
                WorkDatabase workDatabase = workDatabaseHolder.a;
                // A missing stored id starts at 0. The call returns the stored value and saves the
                // next one: 7 returns 7 and stores 8, while Integer.MAX_VALUE stores 0, so the
                // following call returns 0.
                Long lastId = workDatabase.m().a("next_alarm_manager_id");
                int nextId = 0;
                int currentId = lastId != null ? (int) lastId.longValue() : 0;
                // wrap around to 0 once the maximum id has been reached
                if (currentId != Integer.MAX_VALUE) {
                    nextId = currentId + 1;
                }
                workDatabase.m().f(new j2.d_2("next_alarm_manager_id", (long) nextId));
                return Integer.valueOf(currentId);
        }
    }
}
