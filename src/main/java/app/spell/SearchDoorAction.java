/*
 * Searches a door for a hidden passage. If the door is missing, execute logs that nothing is on
 * the wall. If the door is HIDDEN and the actor is a hero, it runs a Perception check against the
 * door with three outcome handlers. In any other case it only pauses. The partial-success and
 * failure handlers are SearchResultAction instances that call back into the static entry points.
 * Every call to execute adds a pause scaled by the game's duration multiplier and returns this
 * action.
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
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.DoorSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.dispatch.HandlerRunnable;

import java.util.Objects;

public final class SearchDoorAction extends AiAction {
    /**
     * May be null; execute checks for that before reading the door's hide state.
     */
    public final DoorSprite door;

    public SearchDoorAction(CreatureSprite creatureSprite, DoorSprite doorSprite) {
        super(creatureSprite);
        this.door = doorSprite;
    }

    // Entry points used by the handlers of the perception check
    public static void onNothingFound(SearchDoorAction action, HeroSprite heroSprite) {
        action.logCharacterAction(heroSprite);
    }

    public static void onSearchInconclusive(SearchDoorAction action, HeroSprite heroSprite) {
        action.logReturnLater(heroSprite);
    }

    public static void onSecretDoorFound(SearchDoorAction action, HeroSprite heroSprite, CreatureSprite creatureSprite) {
        action.logFoundDoor(heroSprite, creatureSprite);
    }

    private void logFoundDoor(HeroSprite heroSprite, CreatureSprite creatureSprite) {
        DoorSprite doorSprite = this.door;
        Objects.requireNonNull(doorSprite);
        // Before the notice is logged, a DoorInteractionAction for the same door is queued on the
        // hero, passing 0.
        heroSprite.addQueuedAction(new DoorInteractionAction(this.sprite, doorSprite, 0));
        LogMessageWriter gameLogEntryGenerator = this.sprite.getGame().getGameLogEntryGenerator();
        gameLogEntryGenerator.logNotice(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterFoundSecretDoor).formatted(creatureSprite.getNameForGameLog()));
    }

    private void logReturnLater(HeroSprite heroSprite) {
        LogMessageWriter gameLogEntryGenerator = this.sprite.getGame().getGameLogEntryGenerator();
        // Yellow text marks an inconclusive search, which is different from the plain notice used
        // for a find.
        gameLogEntryGenerator.logStyledMessage(gameLogEntryGenerator.game.getL10NString(R.string.msg_characterShouldReturnLaterAndSearchAgain).formatted(heroSprite.getNameForGameLog()), TextStyle.YELLOW);
    }

    private void logCharacterAction(HeroSprite heroSprite) {
        this.sprite.getGame().getGameLogEntryGenerator().logNothingOnWall(heroSprite);
    }

    @Override
    public final AiAction execute() {
        if (this.door == null) {
            ((HeroSprite) this.sprite).getGame().getGameLogEntryGenerator().logNothingOnWall((HeroSprite) this.sprite);
        } else if (this.door.getHideState() == HideState.HIDDEN && (this.sprite instanceof HeroSprite)) {
            HeroSprite heroSprite = (HeroSprite) this.sprite;
            PlayerCharacter playerCharacter = heroSprite.getCharacter();
            SkillCheckContext skillCheck = SkillCheckContext.create();
            skillCheck.character = playerCharacter;
            skillCheck.skill = Skill.forName("Perception");
            skillCheck.sprite = this.door;
            // The door's own find modifier adjusts the check.
            skillCheck.skillModifier = this.door.getFindModifier();
            skillCheck.successHandler = new HandlerRunnable(this, heroSprite, (HeroSprite) this.sprite, 8);
            // Mode 0 makes SearchResultAction call onSearchInconclusive, which logs the
            // return-later message. Mode 1 routes the failure to onNothingFound, which logs that
            // nothing is on the wall.
            skillCheck.partialSuccessHandler = new SearchResultAction(this, heroSprite, 0);
            skillCheck.failureHandler = new SearchResultAction(this, heroSprite, 1);
            skillCheck.execute();
        }
        // Multiplying before dividing keeps precision. A multiplier of 1024 gives 250, and 2048
        // gives 500.
        this.sprite.addAnimation(PauseAnimation.create().withDuration(this.sprite.getGame().getDurationMult1024() * 250 / 1024));
        return this;
    }
}
