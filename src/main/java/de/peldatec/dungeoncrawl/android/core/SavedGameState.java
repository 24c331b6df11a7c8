package de.peldatec.dungeoncrawl.android.core;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

/**
 * The serialized bytes of a game state together with their origin and modification time
 */
public final class SavedGameState {
    /**
     * the gzipped game state, null if there is none
     */
    public final byte[] bytes;
    /**
     * where the bytes come from
     */
    public final GameStateSource source;
    /**
     * time of the last modification in milliseconds since the epoch, 0 if unknown
     */
    public final long timestamp;

    private SavedGameState(final byte[] bytes, final GameStateSource source, final long timestamp) {
        this.bytes = bytes;
        this.source = source;
        this.timestamp = timestamp;
    }

    /**
     * Wrap bytes whose modification time is unknown
     *
     * @param bytes  the game state, may be null
     * @param source where the bytes come from
     * @return the saved game state
     */
    public static SavedGameState fromBytes(final byte[] bytes, final GameStateSource source) {
        return new SavedGameState(bytes, source, 0);
    }

    /**
     * Wrap the bytes read from a snapshot on the Google servers
     *
     * @param bytes    contents of the snapshot
     * @param metadata metadata of the snapshot, giving the modification time
     * @return the saved game state
     */
    public static SavedGameState fromSnapshot(final byte[] bytes, final SnapshotMetadata metadata) {
        return new SavedGameState(bytes, GameStateSource.MERGED_WITH_SERVER, metadata.getLastModifiedTimestamp());
    }
}
