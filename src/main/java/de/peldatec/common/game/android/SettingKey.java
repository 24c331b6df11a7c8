/*
 * Pairs each stored preference key string with its default value.
 */
package de.peldatec.common.game.android;

public enum SettingKey {
    SOUNDACTIVE("SoundActive", Boolean.TRUE),
    HIGHSCORE("highscore", Integer.valueOf(0)),
    /**
     * Its key string differs from the constant name by a trailing 2, and it is the only constant
     * whose default is null.
     */
    CONTROLS_EXPLAINED("ControlsExplained2", null),
    FULLSCREEN_MODE("FullScreenMode", Boolean.FALSE),
    CONSIDER_SYSTEM_VOLUME("ConsiderSystemVolume", Boolean.FALSE);

    public final String key;
    public final Object defaultValue;

    private SettingKey(final String key, final Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String getKey() {
        return key;
    }
}
