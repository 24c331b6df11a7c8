package de.peldatec.common.game.android;

/**
 * Loop mode, either on or off
 */
public enum LoopMode {

    /**
     * Exactly two states, so a switch needs no other case.
     */
    ON,
    OFF;
}
