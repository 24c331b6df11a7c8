package de.peldatec.dungeoncrawl.android.meta;

/**
 * Whether a door or chest is open
 */
public enum DoorOpeningState {
    OPEN, CLOSED
}
