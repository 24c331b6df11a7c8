/*
 * Pairs a work spec id with its ProgressData; both are passed to checkNotNull in the constructor
 * and then held in final fields.
 */
package app.dispatch.tasks;

import app.task.ProgressData;
import checks.NullCheckHelper;

public final class WorkProgress {
    public final ProgressData progress;
    public final String workSpecId;

    public WorkProgress(String workSpecId, ProgressData progress) {
        NullCheckHelper.checkNotNull(workSpecId, "workSpecId");
        NullCheckHelper.checkNotNull(progress, "progress");
        this.workSpecId = workSpecId;
        this.progress = progress;
    }
}
