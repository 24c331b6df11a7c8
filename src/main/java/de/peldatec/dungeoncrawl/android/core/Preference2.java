/*
 * Lists user settings by storage key and default value.
 */
package de.peldatec.dungeoncrawl.android.core;

import device.DeviceInfo;

/**
 * Provides an enumeration of all user-definable options
 */
public enum Preference2 {
    VIBRATION_ACTIVE("VibrationActive", false),
    RETRO_STYLE_TILES("RetroStyleTiles", false),
    ENHANCE_TILES("EnhanceTiles", false),
    /**
     * Defaults mix Boolean and Integer, so defaultValue is an Object; FPS and hardware
     * acceleration read DeviceInfo.isHighEnd when the enum initializes.
     */
    FPS("FPS", DeviceInfo.isHighEnd ? 60 : 30),
    USE_HARDWARE_ACCELERATION("UseHardwareAcceleration", DeviceInfo.isHighEnd);

    public final String key;
    public final Object defaultValue;

    Preference2(final String key, final Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
