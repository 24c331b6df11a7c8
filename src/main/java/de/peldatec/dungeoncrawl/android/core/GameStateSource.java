package de.peldatec.dungeoncrawl.android.core;

/**
 * Where the data of a saved game state comes from
 */
public enum GameStateSource {
    /**
     * the state was saved on this device only
     */
    LOCAL,
    /**
     * there was no saved state, the state was newly created
     */
    FRESHLY_INITIALIZED,
    /**
     * the state was read from the Google servers or merged with their state
     */
    MERGED_WITH_SERVER
}
