/*
 * Immutable value identifying a work spec by id and generation together with a system id; equality
 * and hashing use all three fields.
 */
package app.dispatch.tasks;

import checks.NullCheckHelper;

public final class SystemIdInfo {
    public final int generation;
    public final int systemId;
    public final String workSpecId;

    public SystemIdInfo(String workSpecId, int generation, int systemId) {
        // workSpecId goes through checkNotNull before storage, and hashCode calls
        // workSpecId.hashCode() directly.
        NullCheckHelper.checkNotNull(workSpecId, "workSpecId");
        this.workSpecId = workSpecId;
        this.generation = generation;
        this.systemId = systemId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemIdInfo)) {
            return false;
        }
        SystemIdInfo systemIdInfo = (SystemIdInfo) obj;
        return NullCheckHelper.areEqual(this.workSpecId, systemIdInfo.workSpecId) && this.generation == systemIdInfo.generation && this.systemId == systemIdInfo.systemId;
    }

    public final int hashCode() {
        // Combines the fields with multiplier 31 in the same order as equals: id hash h,
        // generation 1 and system id 2 give (h*31+1)*31+2, wrapping on int overflow.
        return (((this.workSpecId.hashCode() * 31) + this.generation) * 31) + this.systemId;
    }

    public final String toString() {
        return "SystemIdInfo(workSpecId=" + this.workSpecId + ", generation=" + this.generation + ", systemId=" + this.systemId + ')';
    }
}
