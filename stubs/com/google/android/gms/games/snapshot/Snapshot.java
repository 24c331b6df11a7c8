package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Play Games' saved game (not served): an opened saved game, its metadata and
 * contents.
 */
public final class Snapshot {
    private final String uniqueName;
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(final String uniqueName, final SnapshotMetadata metadata, final SnapshotContents contents) {
        this.uniqueName = uniqueName;
        this.metadata = metadata;
        this.contents = contents;
    }

    public String getUniqueName() {
        return this.uniqueName;
    }

    public SnapshotMetadata getMetadata() {
        return this.metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return this.contents;
    }
}
