package de.peldatec.common.game.android;

/**
 * Whether a sound is played with haptic feedback (vibration) or not.
 */
public enum SoundState {
    ON, OFF
}
