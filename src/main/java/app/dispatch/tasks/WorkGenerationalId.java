/*
 * Immutable key pairing a work spec id with its generation; two instances are equal when both the
 * id and the generation match.
 */
package app.dispatch.tasks;

import checks.NullCheckHelper;

public final class WorkGenerationalId {
    public final int generation;
    public final String workSpecId;

    public WorkGenerationalId(String workSpecId, int generation) {
        // workSpecId goes through checkNotNull before storage, and hashCode dereferences it.
        NullCheckHelper.checkNotNull(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkGenerationalId)) {
            return false;
        }
        WorkGenerationalId workGenerationalId = (WorkGenerationalId) obj;
        return NullCheckHelper.areEqual(this.workSpecId, workGenerationalId.workSpecId) && this.generation == workGenerationalId.generation;
    }

    public final int hashCode() {
        // Example: id hash h and generation 3 give h*31+3. Equal ids with different generations
        // always hash differently, since only the added generation changes.
        return (this.workSpecId.hashCode() * 31) + this.generation;
    }

    public final String toString() {
        return "WorkGenerationalId(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ')';
    }
}
