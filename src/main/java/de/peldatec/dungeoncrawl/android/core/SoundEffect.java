/*
 * Enumerates the game's sound effects, pairing each sound file name with whether the sound may
 * also produce haptic feedback. getSound looks up the game through the service locator and reads
 * the vibration preference. It then passes the file name and a haptics on or off state to the
 * sound manager. matchesSoundName compares a file name with a constant, so a constant can be found
 * by its file.
 */
package de.peldatec.dungeoncrawl.android.core;

import de.peldatec.common.game.android.Sound;
import de.peldatec.common.game.android.SoundManager;
import de.peldatec.common.game.android.SoundState;
import de.peldatec.common.game.android.SoundType;

import app.ui.Preferences;
import app.common.util.ServiceLocator;

import android.media.audiofx.HapticGenerator;
import android.os.Build;

/**
 * Define all the sounds of the game
 */
public enum SoundEffect {
    /**
     * Five constants set vibrates to true: FALL, OPEN_CHEST, OPPONENT_FALLS, LEVEL_UP and
     * DOOR_SMASH. Haptics are never requested for any of the others.
     */
    MOVE("steprock1.ogg", false),
    RUN("dash1.ogg", false),
    FALL("bodyfall1.ogg", true),
    SWIM("watersplash1.ogg", false),
    RIDE("ride1.ogg", false),
    CLIMB("climb1.ogg", false),
    TELEPORT("xp3.ogg", false),
    PICK_LOCK("lever1.ogg", false),
    REVEAL_DOOR("wallmove1.ogg", false),
    OPEN_DOOR("doorbopen.ogg", false),
    OPEN_CHEST("chest.ogg", true),
    MELEE_MISS("swordswing2.ogg", false),
    MELEE_HIT("metalonarmor1.ogg", false),
    MISSILE_MISS("arrowwall.ogg", false),
    MISSILE_HIT("arrowflesh03.ogg", false),
    MAGIC_MISS("boltcast1.ogg", false),
    MAGIC_HIT("bolthit4.ogg", false),
    THROWN_MISS("axeswing1.ogg", false),
    THROWN_HIT("woodonflesh1.ogg", false),
    ATTACK_CRITICAL_HIT("criticalhit.ogg", false),
    /**
     * Shares its file with FALL, just as the three coin sounds share one file and the two stash
     * sounds share another, so file names are not unique keys.
     */
    OPPONENT_FALLS("bodyfall1.ogg", true),
    RELOAD("pickbow.ogg", false),
    EQUIP_SWORD("swordequip.ogg", false),
    SPELL("heal1.ogg", false),
    SPELL_FAILURE("weirdcast1.ogg", false),
    TREASURE_DROP("coins.ogg", false),
    DRINK_POTION("potion.ogg", false),
    LEVEL_UP("evlvlup.ogg", true),
    DOOR_SLAM("doorslam.ogg", false),
    DOOR_SMASH("doorsmash.ogg", true),
    DISARM_TRAP("traptrigger.ogg", false),
    TRAP_DAMAGE("traparrow.ogg", false),
    FIREBALL_EXPLOSION("firehit1.ogg", false),
    SELL_ITEM("coins.ogg", false),
    PURCHASE_ITEM("coins.ogg", false),
    IDENTIFY_ITEM("heal2.ogg", false),
    MOVE_TO_STASH("axeunequip.ogg", false),
    FETCH_FROM_STASH("axeunequip.ogg", false);

    public final java.lang.String fileName;
    public final boolean vibrates;

    SoundEffect(final java.lang.String soundFile, final boolean vibrates) {
        this.fileName = soundFile;
        this.vibrates = vibrates;
    }

    /**
     * Compares exact, case-sensitive file names. More than one constant can match the same name,
     * and a null name throws NullPointerException.
     */
    public static boolean matchesSoundName(java.lang.String a, SoundEffect b) {
        return isSameSoundFile(a, b);
    }

    private static boolean isSameSoundFile(java.lang.String a, SoundEffect b) {
        return a.equals(b.fileName);
    }

    /**
     * Get the sound for this sound effect.
     *
     * @return the sound to play, with haptics if vibration is active and supported
     */
    public final Sound getSound() {
        // Requires a DungeonCrawlGame to be registered under its own class with the service
        // locator before any sound is requested.
        final DungeonCrawlGame game = (DungeonCrawlGame) ServiceLocator.instance.services.get(DungeonCrawlGame.class);
        final Preferences preferences = game.getContext().getSettings();
        final Preference2 fpsSetting = Preference2.FPS;

        // Haptics are ON only when all four conditions hold: VibrationActive is true (false if
        // unset), the constant vibrates, the SDK is S (API 31) or later, and a generator is
        // available. Because && short-circuits, HapticGenerator, which exists from API 31, is
        // never queried on older devices. For example, OPEN_CHEST with vibration enabled on API 30
        // gets OFF.
        final SoundState hapticsState = preferences.preferences.getBoolean("VibrationActive", false) &&
                vibrates && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && HapticGenerator.isAvailable() ? SoundState.ON : SoundState.OFF;

        final SoundManager soundManager = game.getSoundManager();
        // The same file name is requested whatever the haptics state; only the state argument
        // changes.
        return soundManager.getSound(fileName, SoundType.SOUND, hapticsState);
    }
}
