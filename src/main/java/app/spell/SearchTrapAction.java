/*
 * Searches a door or chest for a hidden trap. execute first faces the target and reads trap data
 * from a door or chest. It runs a Perception check, using the trap's disarm modifier, only when
 * that data exists, is HIDDEN and the actor is a hero. In any other case a hero gets a
 * nothing-on-wall log and an operate-equipment action on the target. The static entry points take
 * the check's outcomes. Every call adds the same scaled pause used by door searches.
 */
package app.spell;

import de.peldatec.common.game.object.animation.android.PauseAnimation;
import de.peldatec.dungeoncrawl.android.core.LogMessageWriter;
import de.peldatec.dungeoncrawl.android.core.SkillCheckContext;
import de.peldatec.dungeoncrawl.android.core.TextStyle;
import de.peldatec.dungeoncrawl.android.data.Skill;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.meta.HideState;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.meta.TrapData;
import de.peldatec.dungeoncrawl.android.meta.TrapType;
import de.peldatec.dungeoncrawl.android.object.ChestSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.dispatch.DispatchRunnable;
import app.dispatch.HandlerRunnable;
import app.dispatch.ObserverUpdate;

public final class SearchTrapAction extends AiAction {
    /**
     * Any sprite may be passed, but only doors and chests supply trap data; any other target takes
     * the no-check path.
     */
    public final GameSprite target;

    public SearchTrapAction(HeroSprite heroSprite, GameSprite gameSprite) {
        super(heroSprite);
        this.target = gameSprite;
    }

    // Entry points used by the handlers of the perception check
    public static void onTrapSearchInconclusive(SearchTrapAction action, TrapData trapData, HeroSprite heroSprite) {
        action.logTrapResult(trapData, heroSprite);
    }

    public static void onTrapSearchFailed(SearchTrapAction action, HeroSprite heroSprite) {
        action.logNoTrapResult(heroSprite);
    }

    public static void onTrapSearchSucceeded(SearchTrapAction action, TrapData trapData, CreatureSprite creatureSprite, HeroSprite heroSprite) {
        action.logTrapFound(trapData, creatureSprite, heroSprite);
    }

    private void logTrapFound(TrapData trapData, CreatureSprite creatureSprite, HeroSprite heroSprite) {
        // The trap is revealed even when its type is NO_TRAP. After that, execute sees a hide
        // state that is not HIDDEN and skips the check on later searches.
        trapData.setHideState(HideState.VISIBLE);
        if (trapData.getTrapType() != TrapType.NO_TRAP) {
            LogMessageWriter gameLogEntryGenerator = this.sprite.getGame().getGameLogEntryGenerator();
            gameLogEntryGenerator.logNotice(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterFoundTrap).formatted(creatureSprite.getNameForGameLog()));
        } else {
            LogMessageWriter gameLogEntryGenerator = this.sprite.getGame().getGameLogEntryGenerator();
            gameLogEntryGenerator.logNotice(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterSearchTrapButFoundNothingUnusual).formatted(heroSprite.getNameForGameLog()));
        }
        // The target is operated whichever message was logged.
        this.sprite.getGame().queueOperateEquipmentAction(heroSprite, this.target);
    }

    private void logTrapResult(TrapData trapData, HeroSprite heroSprite) {
        // When a real trap is found only partly, no operate action is queued, so the hero stops at
        // the message. With no trap, this path gives the same result as a failed search.
        if (trapData.getTrapType() != TrapType.NO_TRAP) {
            LogMessageWriter gameLogEntryGenerator = this.sprite.getGame().getGameLogEntryGenerator();
            gameLogEntryGenerator.logStyledMessage(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterShouldReturnLaterAndSearchAgain).formatted(heroSprite.getNameForGameLog()), TextStyle.YELLOW);
        } else {
            this.sprite.getGame().getGameLogEntryGenerator().logNothingOnWall(heroSprite);
            this.sprite.getGame().queueOperateEquipmentAction(heroSprite, this.target);
        }
    }

    private void logNoTrapResult(HeroSprite heroSprite) {
        this.sprite.getGame().getGameLogEntryGenerator().logNothingOnWall(heroSprite);
        this.sprite.getGame().queueOperateEquipmentAction(heroSprite, this.target);
    }

    @Override
    public final AiAction execute() {
        // Facing happens before any branch, so it takes place even when no check runs.
        face(this.target.getTileLocation());
        TrapData trapData = null;
        if (this.target instanceof DoorSprite) {
            trapData = ((DoorSprite) this.target).getTrapData();
        } else if (this.target instanceof ChestSprite) {
            trapData = ((ChestSprite) this.target).getTrapData();
        }
        CreatureSprite creatureSprite = this.sprite;
        // The check needs all three conditions together. For example, a visible trap on a chest
        // searched by a hero takes this branch and is simply operated.
        if (trapData == null || trapData.getHideState() != HideState.HIDDEN || !(this.sprite instanceof HeroSprite)) {
            // A non-hero actor gets neither a log entry nor a queued action, only the pause.
            if (creatureSprite instanceof HeroSprite) {
                HeroSprite heroSprite = (HeroSprite) creatureSprite;
                this.sprite.getGame().getGameLogEntryGenerator().logNothingOnWall(heroSprite);
                this.sprite.getGame().queueOperateEquipmentAction(heroSprite, this.target);
            }
        } else {
            HeroSprite heroSprite = (HeroSprite) creatureSprite;
            PlayerCharacter playerCharacter = heroSprite.getCharacter();
            SkillCheckContext skillCheck = SkillCheckContext.create();
            skillCheck.character = playerCharacter;
            skillCheck.skill = Skill.forName("Perception");
            skillCheck.sprite = this.target;
            // Unlike the door search, the difficulty comes from the trap's disarm modifier, not a
            // find modifier.
            skillCheck.skillModifier = trapData.getDisarmModifier();
            skillCheck.successHandler = new ObserverUpdate(this, trapData, (HeroSprite) creatureSprite, heroSprite, 4);
            skillCheck.partialSuccessHandler = new HandlerRunnable(this, trapData, heroSprite, 9);
            skillCheck.failureHandler = new DispatchRunnable(28, this, heroSprite);
            skillCheck.execute();
        }
        creatureSprite.addAnimation(PauseAnimation.create().withDuration(creatureSprite.getGame().getDurationMult1024() * 250 / 1024));
        return this;
    }
}
