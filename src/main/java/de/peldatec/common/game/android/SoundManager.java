package de.peldatec.common.game.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.HapticGenerator;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Loads and plays the sounds and the music of a game.
 * Sound effects are played through a {@link SoundPool}, music is streamed by a {@link MediaPlayer}.
 * Sounds with haptic feedback use a media player on an audio session with a {@link HapticGenerator}.
 * The sound files are read from the assets folder "raw/".
 */
public final class SoundManager {

    private static final String TAG = SoundManager.class.getSimpleName();
    /**
     * the registered sounds by file name
     */
    public final HashMap<String, Sound> soundPool = new HashMap<>();
    /**
     * the sounds started by a media player which have not been stopped, with their loop mode
     */
    public final HashMap<Sound, LoopMode> playingSounds = new HashMap<>();
    /**
     * haptic generator of the audio session used by sounds with haptic feedback, null until such a sound is loaded
     */
    public HapticGenerator hapticGenerator = null;
    /**
     * if true, no sound is played while the device's ringer is silent or set to vibrate
     */
    public boolean considerSystemVolume = false;
    /**
     * number of loaded sounds with haptic feedback, 0 if the sounds don't vibrate
     */
    public int vibrationStrength = 0;
    /**
     * context to read the sound files from
     */
    private final Context context;
    /**
     * plays the sound effects
     */
    private final SoundPool effects;
    /**
     * the kinds of sounds which are currently switched off
     */
    private final EnumSet<SoundType> disabledTypes = EnumSet.noneOf(SoundType.class);
    /**
     * the sounds paused by {@link #pauseAll()}
     */
    private final ArrayList<Sound> pausedSounds = new ArrayList<>();
    /**
     * the sound effects paused by {@link #pause(Sound)}
     */
    private final HashSet<Sound> pausedEffects = new HashSet<>();
    /**
     * audio session of the sounds with haptic feedback, 0 until such a sound is loaded
     */
    private int hapticSessionId = 0;
    /**
     * true between {@link #pauseAll()} and {@link #resumeAll()}
     */
    private boolean paused = false;

    /**
     * Create a sound manager.
     *
     * @param context context to read the sound files from
     */
    public SoundManager(final Context context) {
        this.context = context;
        this.effects = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
    }

    /**
     * Load a sound without registering it.
     *
     * @param fileName     name of the file in the assets folder "raw/"
     * @param type         music or sound effect
     * @param hapticsState ON to play the sound with haptic feedback
     * @return the sound; a sound whose file could not be read stays silent
     */
    public synchronized Sound createSound(final String fileName, final SoundType type, final SoundState hapticsState) {
        MediaPlayer player = null;
        int soundId = 0;

        try (AssetFileDescriptor afd = this.context.getAssets().openFd("raw/" + fileName)) {
            if (type == SoundType.MUSIC || hapticsState == SoundState.ON) {
                player = new MediaPlayer();
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(type == SoundType.MUSIC ? AudioAttributes.CONTENT_TYPE_MUSIC : AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                if (hapticsState == SoundState.ON) {
                    player.setAudioSessionId(getHapticSessionId());
                }
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
            } else {
                soundId = this.effects.load(afd, 1);
            }
        } catch (final IOException | RuntimeException e) {
            Log.w(TAG, "Could not load sound " + fileName, e);
            if (player != null) {
                player.release();
                player = null;
            }
        }

        return new Sound(this, fileName, type, hapticsState, player, soundId);
    }

    /**
     * Register a sound, replacing a registered sound with the same file.
     * A piece of music starts to play if no other music is playing.
     *
     * @param sound sound to register
     */
    public synchronized void addSound(final Sound sound) {
        register(sound);
        if (sound.type == SoundType.MUSIC && this.playingSounds.keySet().stream().noneMatch(s -> s.type == SoundType.MUSIC)) {
            startSound(sound);
        }
    }

    /**
     * Load and register a sound unless it is registered with the same haptic feedback already.
     *
     * @param fileName     name of the file in the assets folder "raw/"
     * @param type         music or sound effect
     * @param hapticsState ON to play the sound with haptic feedback
     */
    public synchronized void addSound(final String fileName, final SoundType type, final SoundState hapticsState) {
        getSound(fileName, type, hapticsState);
    }

    /**
     * Get a registered sound, loading and registering it if needed.
     *
     * @param fileName     name of the file in the assets folder "raw/"
     * @param type         music or sound effect
     * @param hapticsState ON to play the sound with haptic feedback
     * @return the sound
     */
    public synchronized Sound getSound(final String fileName, final SoundType type, final SoundState hapticsState) {
        Sound sound = this.soundPool.get(fileName);

        if (sound == null || sound.type != type || sound.hapticsState != hapticsState) {
            // the sound is registered without being started, the caller decides when it plays
            sound = createSound(fileName, type, hapticsState);
            register(sound);
        }

        return sound;
    }

    /**
     * Load a sound for the caller's own use, e.g. the music of a screen.
     *
     * @param fileName     name of the file in the assets folder "raw/"
     * @param type         music or sound effect
     * @param hapticsState ON to play the sound with haptic feedback
     * @return the sound
     */
    public Sound loadSound(final String fileName, final SoundType type, final SoundState hapticsState) {
        return getSound(fileName, type, hapticsState);
    }

    /**
     * Start a sound from its beginning; music is repeated until it gets stopped.
     *
     * @param sound sound to start
     */
    public void startSound(final Sound sound) {
        play(sound, sound.type == SoundType.MUSIC ? LoopMode.ON : LoopMode.OFF, true);
    }

    /**
     * Switch a kind of sounds on or off; switching it off pauses the media players and stops the sound effects of that kind which are playing.
     *
     * @param type    music or sound effects
     * @param enabled false to switch them off
     */
    public synchronized void setEnabled(final SoundType type, final boolean enabled) {
        if (enabled) {
            this.disabledTypes.remove(type);
        } else {
            this.disabledTypes.add(type);
            for (final Sound sound : this.playingSounds.keySet()) {
                if (sound.type == type && sound.player.isPlaying()) {
                    sound.player.pause();
                }
            }
            for (final Sound sound : this.soundPool.values()) {
                if (sound.type == type && sound.player == null) {
                    stop(sound);
                }
            }
        }
    }

    /**
     * Pause all sounds which are playing, e.g. when the game gets paused.
     */
    public synchronized void pauseAll() {
        this.paused = true;
        this.effects.autoPause();
        for (final Sound sound : this.playingSounds.keySet()) {
            if (sound.player.isPlaying()) {
                sound.player.pause();
                this.pausedSounds.add(sound);
            }
        }
    }

    /**
     * Continue the sounds paused by {@link #pauseAll()}.
     */
    public synchronized void resumeAll() {
        this.paused = false;
        this.effects.autoResume();
        for (final Sound sound : this.pausedSounds) {
            if (this.playingSounds.containsKey(sound) && !this.disabledTypes.contains(sound.type)) {
                applyVolume(sound);
                sound.player.start();
            }
        }
        this.pausedSounds.clear();
    }

    /**
     * Play a sound.
     *
     * @param sound     sound to play
     * @param loopMode  ON to repeat the sound until it is stopped
     * @param fromStart true to start at the beginning, false to continue a paused sound
     */
    synchronized void play(final Sound sound, final LoopMode loopMode, final boolean fromStart) {
        if (this.disabledTypes.contains(sound.type) || this.paused || isMutedBySystem()) {
            return;
        }
        if (sound.player != null) {
            sound.player.setLooping(loopMode == LoopMode.ON);
            applyVolume(sound);
            if (fromStart) {
                sound.player.seekTo(0);
            }
            sound.player.start();
            this.playingSounds.put(sound, loopMode);
        } else if (sound.soundId != 0) {
            if (this.pausedEffects.remove(sound) && !fromStart) {
                this.effects.resume(sound.streamId);
            } else {
                final float volume = clamp(sound.volume * sound.volumePercent);

                sound.streamId = this.effects.play(sound.soundId, volume, volume, 1, loopMode == LoopMode.ON ? -1 : 0, 1f);
            }
        }
    }

    /**
     * Pause a sound.
     *
     * @param sound sound to pause
     */
    synchronized void pause(final Sound sound) {
        if (sound.player != null) {
            if (sound.player.isPlaying()) {
                sound.player.pause();
            }
        } else if (sound.streamId != 0) {
            this.effects.pause(sound.streamId);
            this.pausedEffects.add(sound);
        }
    }

    /**
     * Stop a sound, its next playback starts from the beginning.
     *
     * @param sound sound to stop
     */
    synchronized void stop(final Sound sound) {
        if (sound.player != null) {
            if (sound.player.isPlaying()) {
                sound.player.pause();
            }
            sound.player.seekTo(0);
            this.playingSounds.remove(sound);
            this.pausedSounds.remove(sound);
        } else if (sound.streamId != 0) {
            this.effects.stop(sound.streamId);
            sound.streamId = 0;
            this.pausedEffects.remove(sound);
        }
    }

    /**
     * Register a sound under its file name, stopping a different sound registered for that file.
     *
     * @param sound sound to register
     */
    private void register(final Sound sound) {
        final Sound previous = this.soundPool.put(sound.fileName, sound);

        if (previous != sound) {
            if (previous != null) {
                stop(previous);
                if (previous.hapticsState == SoundState.ON) {
                    --this.vibrationStrength;
                }
            }
            if (sound.hapticsState == SoundState.ON) {
                ++this.vibrationStrength;
            }
        }
    }

    /**
     * Apply the volume of a sound to its media player.
     *
     * @param sound sound with a media player
     */
    private void applyVolume(final Sound sound) {
        final float volume = clamp(sound.volume * sound.volumePercent);

        sound.player.setVolume(volume, volume);
    }

    /**
     * @return true if system settings keep the game silent: the game considers the system volume and the ringer is silent or set to vibrate
     */
    private boolean isMutedBySystem() {
        if (!this.considerSystemVolume) {
            return false;
        }
        final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Get the audio session of the sounds with haptic feedback, creating it and its haptic generator if needed.
     *
     * @return audio session id
     */
    private int getHapticSessionId() {
        if (this.hapticSessionId == 0) {
            final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

            this.hapticSessionId = audioManager.generateAudioSessionId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && HapticGenerator.isAvailable()) {
                this.hapticGenerator = HapticGenerator.create(this.hapticSessionId);
                this.hapticGenerator.setEnabled(true);
            }
        }

        return this.hapticSessionId;
    }

    /**
     * @param volume volume to limit
     * @return volume limited to 0..1
     */
    private static float clamp(final float volume) {
        return Math.max(0f, Math.min(1f, volume));
    }
}
