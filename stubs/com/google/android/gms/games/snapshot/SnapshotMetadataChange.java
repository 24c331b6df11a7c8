package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Play Games' saved-game metadata change (not served): the description a commit
 * sets.
 */
public final class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(final String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Builds a change.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(final String description) {
            this.description = description;

            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this.description);
        }
    }
}
