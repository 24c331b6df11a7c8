package de.peldatec.common.game.android;

import android.media.MediaPlayer;

/**
 * A sound or a piece of music loaded by the {@link SoundManager}.
 * Sound effects are played through the manager's sound pool, music and sounds with haptic feedback
 * through an own media player.
 */
public final class Sound {

    /**
     * name of the sound file in the assets folder "raw/"
     */
    public final String fileName;
    /**
     * music or sound effect
     */
    public final SoundType type;
    /**
     * whether the sound is played with haptic feedback
     */
    public final SoundState hapticsState;
    /**
     * volume of this sound (0..1), multiplied with the volume passed when playing it
     */
    public float volume = 1f;
    /**
     * the manager which loaded the sound
     */
    private final SoundManager manager;
    /**
     * media player for music and haptic sounds, null for sounds of the sound pool
     */
    final MediaPlayer player;
    /**
     * id of the sound in the sound pool, 0 if the sound is played by a media player or could not be loaded
     */
    final int soundId;
    /**
     * stream id of the last playback in the sound pool
     */
    int streamId = 0;
    /**
     * volume factor of the last playback
     */
    float volumePercent = 1f;

    /**
     * Create a sound; use {@link SoundManager#createSound(String, SoundType, SoundState)}.
     */
    Sound(final SoundManager manager, final String fileName, final SoundType type, final SoundState hapticsState, final MediaPlayer player, final int soundId) {
        this.manager = manager;
        this.fileName = fileName;
        this.type = type;
        this.hapticsState = hapticsState;
        this.player = player;
        this.soundId = soundId;
    }

    /**
     * Play the sound from its start.
     *
     * @param volumePercent volume factor (0..1) for this playback
     * @param loopMode      ON to repeat the sound until it is stopped
     */
    public void play(final float volumePercent, final LoopMode loopMode) {
        this.volumePercent = volumePercent;
        this.manager.play(this, loopMode, true);
    }

    /**
     * Continue the sound where it was paused, music is repeated; starts it if it did not play yet.
     */
    public void play() {
        this.manager.play(this, this.type == SoundType.MUSIC ? LoopMode.ON : LoopMode.OFF, false);
    }

    /**
     * Pause the sound, {@link #play()} continues it.
     */
    public void pause() {
        this.manager.pause(this);
    }

    /**
     * Stop the sound, the next playback starts from the beginning.
     */
    public void stop() {
        this.manager.stop(this);
    }

    @Override
    public String toString() {
        return "Sound[" + this.fileName + ", " + this.type + "]";
    }
}
