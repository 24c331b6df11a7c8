package de.peldatec.dungeoncrawl.android.meta;

/**
 * Whether a door or trap is hidden from the player
 */
public enum HideState {
    HIDDEN, VISIBLE
}
