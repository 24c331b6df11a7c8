package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Play Games' saved-game metadata (not served).
 */
public final class SnapshotMetadata {
    private final String description;
    private final long lastModifiedTimestamp;

    /**
     * Plain stored values here, whereas Play Games' SnapshotMetadata is an interface.
     */
    public SnapshotMetadata(final String description, final long lastModifiedTimestamp) {
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getDescription() {
        return this.description;
    }

    public long getLastModifiedTimestamp() {
        return this.lastModifiedTimestamp;
    }
}
