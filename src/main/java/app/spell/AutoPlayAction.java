package app.spell;

import android.util.Log;

import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.HeroCombatPlanner;
import de.peldatec.dungeoncrawl.android.core.HeroAiHandlerFactory;
import de.peldatec.dungeoncrawl.android.core.HeroEnemyDetector;
import de.peldatec.dungeoncrawl.android.core.SpellCastTask;
import de.peldatec.dungeoncrawl.android.free.R;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;

import app.dialog.DialogHelper;
import app.util.AppUtils;

/**
 * Hero-only action to perform actions which the player (hero) hasn't specified directly but automatically
 */
public final class AutoPlayAction extends AiAction {

    public AutoPlayAction(CreatureSprite sprite) {
        super(sprite);
    }

    @Override
    public final AiAction execute() {
        // Only hero sprites get this action, so the cast is assumed to hold. Returns the executed
        // follow-up action, or null once auto-play has stopped or nothing could be chosen.
        final HeroSprite hero = (HeroSprite)sprite;
        final DungeonCrawlGame game = hero.getGame();

        // terminate auto-play if no rounds are remaining
        if (game.getRemainingAutoPlayRounds() <= 0) {
            // Auto-play is stopped and queued actions are cleared before the dialog is shown. That
            // way no queued action runs after the round budget is used up.
            game.stopAutoPlayAndClearQueuedActions();
            DialogHelper.showAlertRes(game.getContext(), R.string.title_autoPlayEnded, R.string.msg_autoPlayEnded);
        } else {
            final HeroAiHandlerFactory heroAiHandlerFactory = game.getHeroAiHandlerFactory();
            final HeroCombatPlanner heroAiHandler = heroAiHandlerFactory.forCharacter(hero.getCharacter());
            final AiAction nextAction;

            // The non-combat AI is used only when all three checks agree: no visible monsters, the
            // hero not under attack, and no summoned creature under attack. Any one of them
            // failing switches to the combat AI.
            if (!heroAiHandler.game.getOrLoadMap().areMonstersVisible() && !hero.isHeroUnderAttack() && hero.findSummonedCreaturesUnderAttack().isEmpty()) {
                // use non-combat Hero AI if no monster is visible and nobody is under attack
                nextAction = (AiAction) AppUtils.executeLogged(new SpellCastTask(heroAiHandler, hero, 1), "HeroAiHandler.determineNonCombatActionFor");
            } else {
                // otherwise use active combat Hero AI
                // set context for combat AI
                hero.setHeroCombatAiContext(new HeroEnemyDetector(hero));
                nextAction = (AiAction) AppUtils.executeLogged(new SpellCastTask(heroAiHandler, hero, 0), "HeroAiHandler.determineCombatActionFor");
            }

            // execute the determined next action
            if (null != nextAction) {
                Log.d(AutoPlayAction.class.getSimpleName(), "Executing auto-play game action " + nextAction);

                // Whatever hero.execute returns becomes the result of this action.
                return hero.execute(nextAction);
            } else if (game.getRemainingAutoPlayRounds() > 0) {
                // no next action could be determined while rounds are left, so terminate auto-play
                game.stopAutoPlayAndClearQueuedActions();
                // This dialog appears only when rounds remain. If the AI returns null and no
                // rounds are left, the method falls through to null silently.
                DialogHelper.showAlertRes(game.getContext(), R.string.title_autoPlayEnded, R.string.msg_cantFindActionForAutoPlay);
            }
        }

        return null;
    }

    @Override
    public final String toString() {
        return AutoPlayAction.class.getSimpleName() + "()";
    }
}
