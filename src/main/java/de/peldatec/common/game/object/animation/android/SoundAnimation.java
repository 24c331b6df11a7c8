package de.peldatec.common.game.object.animation.android;

import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.LoopMode;
import de.peldatec.common.game.object.animation.Animation;

import app.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lombok.NonNull;

/**
 * Play a sound when the animation starts
 *
 */
public class SoundAnimation extends Animation {

    /**
     * The sound, volume and playing flag are transient and never written; the stream holds only
     * this version after the superclass state.
     */
    private static final int SERIALIZATION_VERSION = 2;
    /**
     * the sound to play, may be <code>null</code>
     */
    private transient Sound sound;
    /**
     * is the animation playing or has already finished playing?
     */
    private transient boolean isPlaying = false;
    /**
     * the volume to use, in percent
     */
    private transient float volumePercent;

    /**
     * Creates an animation.
     */
    private SoundAnimation() {
    }

    /**
     * Create a new sound animation which plays a certain sound
     *
     * @param sound sound to play
     */
    public static SoundAnimation createFor(@NonNull final Sound sound) {
        // A volume of 1 is passed to Sound.play.
        return new SoundAnimation(sound, false, 1);
    }

    /**
     * Read animation state from a serialization stream
     *
     * @param in stream to read from
     * @throws java.io.IOException in case of an IO error
     */
    @Override
    public void deserializeFrom(final ObjectInputStream in) throws IOException {
        super.deserializeFrom(in);

        AppUtils.checkSerialVersion(AppUtils.readSerialVersion(in), SERIALIZATION_VERSION, getClass());
    }

    /**
     * Called on updates from the engine
     *
     * @param delta time since last call, in milliseconds
     */
    @Override
    public void doUpdate(final long delta) {
        // we play the sound only if we have a duration
        if (getDuration() <= 0) {
            // With zero or negative duration the sound is never played.
            return;
        }
        // The sound plays at most once per instance, because isPlaying is never reset; a null
        // sound is skipped.
        if (!this.isPlaying && null != this.sound) {
            // LoopMode.OFF plays the sound a single time, whatever the animation's duration.
            this.sound.play(volumePercent, LoopMode.OFF);
            this.isPlaying = true;
        }
    }

    /**
     * Store animation state in a serialization stream
     *
     * @param out stream to write to
     * @throws java.io.IOException in case of an IO error
     */
    @Override
    public void serializeTo(final ObjectOutputStream out) throws IOException {
        super.serializeTo(out);

        // Nothing follows the version, matching deserializeFrom.
        AppUtils.writeSerialVersion(out, SERIALIZATION_VERSION);
    }

    /**
     * Only the factories call this; isPlaying set to false lets the first running update play the
     * sound.
     */
    private SoundAnimation(final Sound sound, final boolean isPlaying, final float volumePercent) {
        this.sound = sound;
        this.isPlaying = isPlaying;
        this.volumePercent = volumePercent;
    }

    /**
     * Create a new sound animation which plays a certain sound
     *
     * @param sound sound to play
     * @param volumePercent the volume to use, in percent
     */
    public static SoundAnimation createFor(@NonNull final Sound sound, final float volumePercent) {
        return new SoundAnimation(sound, false, volumePercent);
    }
}
