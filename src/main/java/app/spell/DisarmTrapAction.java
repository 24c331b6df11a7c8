/*
 * Lets a creature try to disarm the trap on a trap holder. create ensures the target is a
 * TrapHolder. execute goes on only when no blocking sprite other than the holder stands on the
 * holder's tile, and then turns the actor towards it. For a hero facing an armed trap, execute
 * runs a "Traps" skill check adjusted by the trap's disarm modifier. On success the trap is marked
 * disarmed, the result is logged and operating the holder is queued. On failure a yellow message
 * is logged. When the trap is not armed, a hero operates the holder straight away.
 */
package app.spell;

import de.peldatec.dungeoncrawl.android.core.Difficulty;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SkillCheckContext;
import de.peldatec.dungeoncrawl.android.core.SoundEffect;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.DisarmState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapHolder;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

public final class DisarmTrapAction extends AiAction {

    /**
     * sprite holding the trap to disarm
     */
    public final GameSprite trapHolder;

    public DisarmTrapAction(final CreatureSprite sprite, final GameSprite trapHolder) {
        super(sprite);

        this.trapHolder = trapHolder;
    }

    /**
     * The casts of trapHolder to TrapHolder in execute, disarmTrap and reportFailure all rely on
     * this check.
     */
    public static DisarmTrapAction create(final CreatureSprite sprite, final GameSprite trapHolder) {
        if (!(trapHolder instanceof TrapHolder)) {
            throw new IllegalArgumentException("Sprite to disarm must be a trap holder");
        }

        return new DisarmTrapAction(sprite, trapHolder);
    }

    /**
     * Uses equals, so the holder itself does not block the disarm when it appears among the
     * blocking sprites on its own tile.
     */
    private boolean isOtherThanTrapHolder(final GameSprite other) {
        return !other.equals(this.trapHolder);
    }

    /**
     * If another blocking sprite stands on the tile, nothing happens, not even the turn, yet this
     * is still returned.
     */
    @Override
    public final AiAction execute() {
        // make sure no other creatures are on the same tile
        // if so, we can not execute the disarm operation
        if (!sprite.getGame().getOrLoadMap().getBlockingSpritesAt(this.trapHolder.getTileLocation())
                .stream()
                .anyMatch(this::isOtherThanTrapHolder)) {

            // turn towards the trap
            face(this.trapHolder.getTileLocation());

            final TrapData trapData = ((TrapHolder) this.trapHolder).getTrapData();

            // A non-hero facing an armed trap only turns towards it.
            if (trapData.getDisarmState() == DisarmState.ARMED) {
                if (this.sprite instanceof HeroSprite) {
                    final HeroSprite sprite = (HeroSprite) this.sprite;
                    final PlayerCharacter character = sprite.getCharacter();
                    // Both handlers capture trapData and the hero, and they are set before execute
                    // is called so the check can invoke one of them.
                    final SkillCheckContext maneuverAction = SkillCheckContext.create();

                    maneuverAction.character = character;
                    maneuverAction.skill = Skill.forName("Traps");
                    maneuverAction.sprite = this.trapHolder;
                    maneuverAction.skillModifier = trapData.getDisarmModifier();
                    maneuverAction.successHandler = () -> this.disarmTrap(trapData, sprite);
                    maneuverAction.failureHandler = () -> this.reportFailure(sprite);
                    maneuverAction.execute();

                    final DungeonCrawlGame game = this.sprite.getGame();
                    // The delay is 250 scaled by the multiplier over 1024, for example 250 at 1024
                    // and 125 at 512. The sound is queued only after the skill check has run.
                    final int effectDelay = 250 * game.getDurationMult1024() / 1024;

                    (sprite).addAnimation(EffectFactory.getInstance(game)
                            .createSoundAnimation(SoundEffect.DISARM_TRAP, 1.0F, effectDelay));
                }
            } else if (this.sprite instanceof HeroSprite) {
                ((HeroSprite) this.sprite).getGame().queueOperateEquipmentAction((HeroSprite) this.sprite, this.trapHolder);
            }
        }

        return this;
    }

    private void disarmTrap(final TrapData trapData, final HeroSprite sprite) {
        // The state is set to DISARMED even for TrapType.NO_TRAP. For that type only the log entry
        // and the queued operate action are skipped.
        trapData.setDisarmState(DisarmState.DISARMED);

        if (trapData.getTrapType() != TrapType.NO_TRAP) {
            final LogMessageWriter logWriter = this.sprite.getGame().getGameLogEntryGenerator();
            // The difficulty comes from the same disarm modifier that adjusted the skill check, so
            // the log names the difficulty the hero faced.
            final Difficulty difficulty = Difficulty.getDifficultyForModifier(
                    ((TrapHolder) this.trapHolder).getTrapData().getDisarmModifier());

            logWriter.logNotice(String.format(
                    logWriter.game.getL10NString(R.string.msg_characterDisarmedTrap),
                    sprite.getNameForGameLog(),
                    difficulty.getLocalizedName()));

            // operate the trap holder now that its trap is disarmed
            this.sprite.getGame().queueOperateEquipmentAction(sprite, this.trapHolder);
        }
    }

    /**
     * Logs in yellow with the same difficulty name a success would show. The disarm state is left
     * unchanged, so the trap stays armed.
     */
    private void reportFailure(final HeroSprite sprite) {
        final LogMessageWriter logWriter = this.sprite.getGame().getGameLogEntryGenerator();
        final Difficulty difficulty = Difficulty.getDifficultyForModifier(
                ((TrapHolder) this.trapHolder).getTrapData().getDisarmModifier());

        logWriter.logStyledMessage(String.format(
                logWriter.game.getL10NString(R.string.msg_characterFailedToDisarm),
                sprite.getNameForGameLog(),
                difficulty.getLocalizedName()), TextStyle.YELLOW);
    }
}
