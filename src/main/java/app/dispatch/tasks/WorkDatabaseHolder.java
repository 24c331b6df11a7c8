/*
 * Holds a WorkDatabase for later use. The variant chooses the construction path, but every path
 * stores the same database in the field.
 */
package app.dispatch.tasks;

import androidx.work.impl.WorkDatabase;
import checks.NullCheckHelper;

public final class WorkDatabaseHolder {
    public final WorkDatabase workDatabase;

    public WorkDatabaseHolder(WorkDatabase workDatabase, int variant) {
        switch (variant) {
            case 1:
                // Only variant 1 passes the database through checkNotNull.
                NullCheckHelper.checkNotNull(workDatabase, "workDatabase");
                this.workDatabase = workDatabase;
                return;
            case 2:
                this.workDatabase = workDatabase;
                return;
            default:
                this.workDatabase = workDatabase;
                new BitmapCache(workDatabase, 3);
                return;
        }
    }
}
