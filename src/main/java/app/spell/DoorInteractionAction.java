/*
 * Carries out a character's action on a door, chosen by mode: mode 0 makes the door visible and
 * plays a reveal sound, and any other mode tries to break the door open. execute turns the
 * character toward the door, changes the door's hide, opening and lock state, queues a scaled
 * sound animation on the character and writes to the game log. getVolumeLevel reports how loud the
 * action is, also by mode.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;

/**
 * Action in which a character reveals or smashes a door
 */
public final class DoorInteractionAction extends AiAction {

    /**
     * what the character does with the door: 0 reveals it, otherwise it is smashed
     */
    public final int mode;
    /**
     * the door the characters is acting upon
     */
    public final DoorSprite door;

    public DoorInteractionAction(final CreatureSprite sprite, final DoorSprite door, int mode) {
        super(sprite);

        this.mode = mode;
        this.door = door;
    }

    @Override
    public final AiAction execute() {
        final CreatureSprite sprite = this.sprite;
        final DoorSprite door = this.door;

        switch (mode) {
            // Reveal does not check the current hide state, so it also runs on an already visible
            // door, and unlike the smash branch it does not cancel stalking.
            case 0: {
                // turn towards the hidden door
                face(door.getTileLocation());
                final DungeonCrawlGame game = sprite.getGame();

                // a manually revealed door is always visible
                door.setHideState(HideState.VISIBLE);

                // add reveal sound effect
                final int DOOR_OPEN_DURATION = 250;

                final float volumePercent = sprite.getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation());
                // Scales the 250 ms base by the game's speed factor in 1/1024 units, multiplying
                // before dividing so integer division loses little: a factor of 1024 gives 250,
                // 512 gives 125, 2048 gives 500.
                final int duration = DOOR_OPEN_DURATION * sprite.getGame().getDurationMult1024() / 1024;

                sprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.REVEAL_DOOR, volumePercent, duration));

                // Returning this marks the action as done after a single call.
                return this;
            }
            // smash a door
            default: {
                // can't smash the door if it is hidden or currently open
                if (door.getHideState() == HideState.HIDDEN || door.getLockData().getOpeningState() == DoorOpeningState.OPEN) {
                    // Returns before turning, playing a sound or logging, so a failed precondition
                    // leaves no trace at all.
                    return null;
                }
                // turn towards the door
                face(door.getTileLocation());
                final DungeonCrawlGame game = sprite.getGame();
                final float volumePercent = sprite.getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation());

                // the character's body size decides whether the door breaks
                final boolean smashed = Math.random() <= sprite.getCharacter().getBodySize().smashChance;

                // Math.random() returns a value in [0,1), so a smashChance of 0.25 succeeds about
                // one time in four and a chance of 1 or more always succeeds.
                if (smashed) {
                    // check for traps
                    if (door.isTrapped() && door.isArmed()) {
                        // An armed trap goes off on whoever breaks the door, before the door's
                        // state changes.
                        sprite.getGame().getDamageHandler().applyTrapDamage(door, sprite, door.getTrapData());
                    }
                    // smash the door
                    door.getLockData().setOpeningState(DoorOpeningState.OPEN);
                    // Breaking leaves the door both open and unlocked, so a later OpenDoorAction
                    // on it skips unlocking and toggles it closed.
                    door.getLockData().setLockState(LockState.UNLOCKED);

                    final int DOOR_SMASH_DURATION = 250;

                    final int duration = DOOR_SMASH_DURATION * sprite.getGame().getDurationMult1024() / 1024;
                    sprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.DOOR_SMASH, volumePercent, duration));

                    final LogMessageWriter gameLogEntryGenerator = sprite.getGame().getGameLogEntryGenerator();
                    gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_doorNoLongerWithstandsCharactersBlows),
                            sprite.getNameForGameLog()));
                } else {
                    // the door still holds
                    final int DOOR_SLAM_DURATION = 250;

                    // A failed attempt still plays a slam sound of the same scaled length, but the
                    // door's lock and opening state stay unchanged.
                    final int duration = DOOR_SLAM_DURATION * sprite.getGame().getDurationMult1024() / 1024;
                    sprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.DOOR_SLAM, volumePercent, duration));

                    final LogMessageWriter gameLogEntryGenerator = sprite.getGame().getGameLogEntryGenerator();
                    gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterHitsDoorButItStillHolds),
                            sprite.getNameForGameLog()));
                }
                // cancel stalking
                sprite.getCharacter().cancelStalking(sprite.getCharacter());

                // action completed
                return this;
            }
        }
    }

    @Override
    public VolumeLevel getVolumeLevel() {
        // Only mode 1 is reported as loud; every other mode value, including 0, takes the level
        // from the superclass.
        switch (mode) {
            // smashing a door is loud
            case 1:
                return VolumeLevel.LOUD;
            default:
                return super.getVolumeLevel();
        }
    }
}
