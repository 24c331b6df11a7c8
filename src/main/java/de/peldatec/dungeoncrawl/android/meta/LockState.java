package de.peldatec.dungeoncrawl.android.meta;

/**
 * Whether a lock is locked
 */
public enum LockState {
    LOCKED, UNLOCKED
}
