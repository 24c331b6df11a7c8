package de.peldatec.common.game.android;

/**
 * Kind of a sound: background music, streamed and looped, or a short sound effect.
 */
public enum SoundType {
    MUSIC, SOUND
}
