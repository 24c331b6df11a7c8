/*
 * Lets a character use a door in one round: if nothing but the door blocks its tile, the character
 * faces it, tries to unlock a locked door and then toggles an unlocked door between open and
 * closed. A hero unlocks by a Locks skill check whose success handler calls unlock, while other
 * characters unlock only if their character can. unlock marks the lock unlocked, logs and queues a
 * pick-lock sound. An armed trap on the door raises noiseLevel to LOUD, which both the sound
 * volume and getVolumeLevel read.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.Difficulty;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SkillCheckContext;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.map.DungeonCrawlTileMap;
import de.peldatec.dungeoncrawl.android.meta.DoorOpeningState;
import de.peldatec.dungeoncrawl.android.meta.LockState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import main.GameActivity;
import app.common.util.ServiceLocator;

/**
 * Action in which a character opens a door
 */
public final class OpenDoorAction extends AiAction {

    /**
     * door to open
     */
    public final DoorSprite door;

    /**
     * Starts SILENT and is only ever raised, never reset, so once a trap has gone off any later
     * execute or unlock on the same instance also uses LOUD.
     */
    public VolumeLevel noiseLevel = VolumeLevel.SILENT;

    public OpenDoorAction(final CreatureSprite sprite, final DoorSprite door) {
        super(sprite);

        this.door = door;
    }

    @Override
    public final AiAction execute() {
        final CreatureSprite sprite = this.sprite;
        final DungeonCrawlGame game = sprite.getGame();

        final DungeonCrawlTileMap map = game.getOrLoadMap();
        final DoorSprite door = this.door;

        // Proceeds only if every blocking sprite on the door's tile is the door itself; with any
        // other, such as a creature standing in the doorway, nothing happens, yet execute still
        // returns this.
        if (!map.getBlockingSpritesAt(door.getTileLocation()).stream().anyMatch(s -> !s.equals(door))) {
            // turn towards the door
            face(door.getTileLocation());

            // can't open the door if it is hidden
            if (!door.isHidden() && door.isLocked()) {
                // a hero has to pick the lock, other characters unlock the door if they are able to
                if (sprite instanceof HeroSprite) {
                    final PlayerCharacter character = (PlayerCharacter) sprite.getCharacter();
                    // let the hero attempt picking the lock
                    final SkillCheckContext action = SkillCheckContext.create();
                    action.character = character;
                    action.skill = Skill.forName("Locks");
                    action.sprite = door;
                    // The lock's unlocking modifier sets how hard the check is; the failure
                    // message derives the same difficulty from it for the log.
                    action.skillModifier = door.getLockData().getUnlockingModifier();
                    // On success the same unlock path as for non-heroes runs, with its log message
                    // and sound.
                    action.successHandler = () -> unlock(sprite);
                    action.failureHandler = () -> {
                        final LogMessageWriter gameLogEntryGenerator = door.getGame().getGameLogEntryGenerator();
                        final Difficulty difficulty = Difficulty.getDifficultyForModifier(door.getLockData().getUnlockingModifier());
                        gameLogEntryGenerator.logStyledMessage(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterFailedPickingDoorsLock),
                                sprite.getNameForGameLog(), difficulty.getLocalizedName()), TextStyle.YELLOW);
                    };
                    // The unlocked check below only opens the door if the success handler has set
                    // the lock state by the time execute continues.
                    action.execute();
                } else {
                    // Character automatically unlocks the door if he is able to do so
                    if (sprite.getCharacter().canUnlock(door)) {
                        // No skill check here: canUnlock alone decides, and a character that can't
                        // unlock leaves the door locked, so the open step below is skipped.
                        unlock(sprite);
                    }
                }
            }
            // if the door is unlocked we can now open it; check for traps
            if (!door.isHidden() && door.isUnlocked()) {
                if (door.isTrapped() && door.isArmed()) {
                    // Trap damage lands on the opener before the door's opening state changes.
                    sprite.getGame().getDamageHandler().applyTrapDamage(door, sprite, door.getTrapData());
                    // setting off a trap produces a loud noise
                    noiseLevel = VolumeLevel.LOUD;

                    final LogMessageWriter gameLogEntryGenerator = door.getGame().getGameLogEntryGenerator();
                    final TrapData trapData = door.getTrapData();
                    final TrapType trapType = trapData.getTrapType();
                    // The trap's localized name is looked up from its type name with a prefix for
                    // the log line.
                    gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterSetOffTrap),
                            sprite.getNameForGameLog(), ServiceLocator.instance.get(GameActivity.class).getLocalizedString(trapType.name, "trap_")));
                }

                // change the door opening state
                switch (door.getLockData().getOpeningState()) {
                    // open closed door
                    case CLOSED:
                        door.getLockData().setOpeningState(DoorOpeningState.OPEN);
                        break;
                    // close open door
                    case OPEN:
                        // An open door is closed again, so this action toggles; any opening state
                        // other than CLOSED and OPEN stays as it is while the open-door sound
                        // still plays.
                        door.getLockData().setOpeningState(DoorOpeningState.CLOSED);
                        break;
                }

                // add opening sound effect
                final int DOOR_OPEN_DURATION = 250;
                final int duration = DOOR_OPEN_DURATION * getGame().getDurationMult1024() / 1024;
                // The volume depends on the character's tile and noiseLevel, so a trap set off
                // just before makes the door sound louder too.
                final float volumePercent = getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation(), noiseLevel);

                // The start delay places the sound after the last animation already queued on the
                // character, such as the pick-lock sound from unlock, so the two play in turn
                // instead of at once.
                sprite.addAnimation(EffectFactory.getInstance(game).createSoundAnimation(SoundEffect.OPEN_DOOR, volumePercent, duration).
                        withStartDelay(sprite.determineEndOfLastAnimation()));
            }
        }

        // action is completed in a single round
        return this;
    }

    @Override
    public final DungeonCrawlGame getGame() {
        // The game comes from the door rather than the acting sprite; the sound scaling and volume
        // in execute and unlock use it.
        return door.getGame();
    }

    @Override
    public final VolumeLevel getVolumeLevel() {
        // Reports SILENT unless a trap went off during an earlier execute of this instance.
        return noiseLevel;
    }

    /**
     * Called from the hero's successful skill check or directly for a non-hero that canUnlock; it
     * only changes the lock state and leaves opening to execute.
     */
    public final void unlock(final CreatureSprite sprite) {
        final DoorSprite door = this.door;
        door.getLockData().setLockState(LockState.UNLOCKED);
        final LogMessageWriter gameLogEntryGenerator = door.getGame().getGameLogEntryGenerator();
        // The log names the lock difficulty derived from the unlocking modifier, the same way the
        // failed-pick message does.
        final Difficulty difficulty = Difficulty.getDifficultyForModifier(door.getLockData().getUnlockingModifier());
        gameLogEntryGenerator.logNotice(String.format(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterPickedDoorsLock),
                sprite.getNameForGameLog(), difficulty.getLocalizedName()));

        // add lock picking sound effect
        final int DOOR_OPEN_DURATION = 250;
        final int duration = DOOR_OPEN_DURATION * door.getGame().getDurationMult1024() / 1024;
        final float volumePercent = getGame().calculateVolumePercentForTileLocation(sprite.getTileLocation(), noiseLevel);

        // Queued after the character's last animation so the pick-lock sound follows earlier
        // effects instead of overlapping them.
        sprite.addAnimation(EffectFactory.getInstance(door.getGame()).createSoundAnimation(SoundEffect.PICK_LOCK, volumePercent, duration).
                withStartDelay(sprite.determineEndOfLastAnimation()));
    }
}
