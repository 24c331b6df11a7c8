package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Play Games' saved-game contents (not served): the bytes of an opened saved game.
 */
public final class SnapshotContents {
    private byte[] bytes;

    public SnapshotContents(final byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() {
        return this.bytes.clone();
    }

    public boolean writeBytes(final byte[] content) {
        this.bytes = content.clone();

        return true;
    }
}
