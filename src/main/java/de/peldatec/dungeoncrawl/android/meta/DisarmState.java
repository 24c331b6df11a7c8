package de.peldatec.dungeoncrawl.android.meta;

/**
 * Whether a trap is still armed
 */
public enum DisarmState {
    ARMED, DISARMED
}
