package de.peldatec.common.game.android;

/**
 * Holds the launcher for vibration effects, if the device's vibration library is available.
 */
public final class VibrationManager {

    /**
     * the vibration effect launcher, null if vibration effects are not available
     */
    public Object launcher;
}
