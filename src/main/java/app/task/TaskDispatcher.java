/*
 * Runs the turn-based game rounds of a GameLoopUpdater. run() takes the elapsed time and calls
 * executeActions once, or in rest mode once per 6 ms of that time, giving each call an equal
 * share. executeActions keeps asking findNextActingSprite for the hero or an active monster that
 * can act: monsters pick an action through their AI, and the hero runs its queued action. It stops
 * when animations are still playing, the time share is used up, or nobody can act. When nobody is
 * left to act it closes the round: it checks for game over, counts the round, updates the UI and
 * regenerates hit points and mana at fixed intervals.
 */
package app.task;

import android.os.Bundle;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.core.ActionConsumer;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameLoopUpdater;
import de.peldatec.dungeoncrawl.android.core.GameMode;
import de.peldatec.dungeoncrawl.android.core.CallableDispatcher;
import de.peldatec.dungeoncrawl.android.core.MonsterAi;
import de.peldatec.dungeoncrawl.android.core.MultiPredicate;
import de.peldatec.dungeoncrawl.android.data.MonsterData;
import de.peldatec.dungeoncrawl.android.meta.Damage;
import de.peldatec.dungeoncrawl.android.meta.MonsterCharacter;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.AiControllableSprite;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.MonsterSprite;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.spell.AiAction;
import app.spell.RestAction;
import app.util.AppUtils;

import ui.UiUpdateTask;

/**
 * Runnable whose type picks the branch in run(); type 11 runs the game rounds of a
 * {@link GameLoopUpdater}, the target
 */
public final class TaskDispatcher implements Runnable {
   /**
    * Picks the branch in run(); the switch handles only 11, so any other value makes run() do
    * nothing.
    */
   public final int type;
   /**
    * Every method casts this to GameLoopUpdater, so any other object fails with a
    * ClassCastException.
    */
   public final Object target;

   /**
    * The third argument is ignored.
    */
   public TaskDispatcher(int type, Object target, Object unused) {
      this.type = type;
      this.target = target;
   }

   public TaskDispatcher(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   /**
    * True only when the hero is absent or idle and no active monster is animating. A
    * ConcurrentModificationException while reading the sprites is swallowed and reported as "not
    * finished", so the caller simply stops for this pass.
    */
   public boolean areAnimationsFinished() {
      GameLoopUpdater updater = (GameLoopUpdater)this.target;

      try {
         AndroidSprite heroSprite = updater.game.getHeroSprite();
         if(heroSprite == null || !heroSprite.hasRunningAnimation()) {
            List<MonsterSprite> activeMonsterSprites = updater.game.getOrLoadMap().getActiveMonsterSprites();
            int size = activeMonsterSprites.size();

            for(int i = 0; i < size; ++i) {
               if(activeMonsterSprites.get(i).hasRunningAnimation()) {
                  return false;
               }
            }

            return true;
         }
      } catch (ConcurrentModificationException e) {
      }

      return false;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 11: {
         // run the game rounds for the time elapsed since the last update
         GameLoopUpdater updater = (GameLoopUpdater)this.target;

         try {
            // The elapsed time is read and reset in one atomic step so each update uses it only
            // once and no added time is lost.
            long elapsed = updater.elapsedMillis.getAndSet(0L);
            DungeonCrawlGame game = updater.game;
            HeroSprite heroSprite = game.getHeroSprite();
            if(!game.isGameOver() && heroSprite != null) {
               int rounds;
               if(game.hasGameMode(GameMode.REST)) {
                  // Example: elapsed 30 gives 30 / 6 = 5 rounds, each calling executeActions(6).
                  // An elapsed time of 0 still gives one round, with a limit of 0.
                  rounds = Math.max(1, (int)(elapsed / Math.max(1, 6)));
               } else {
                  // Outside rest mode a single pass gets the whole elapsed time.
                  rounds = 1;
               }

               for(int i = 0; i < rounds; ++i) {
                  this.executeActions(elapsed / rounds);
               }
            }
         } catch (Exception e) {
            // Errors are logged and not rethrown, so the game loop keeps going.
            AppUtils.logError(updater.game.getContext(), "Exception during action execution", e);
         } finally {
            // Set in finally, so the updater learns that the round ended even after an exception
            // or when the game is over.
            updater.roundFinished = true;
         }

         return;
      }
      }
   }

   /**
    * Loops until an animation is running, timeLimitMillis has passed, or no sprite can act, and
    * then tries to close the game round. With a limit of 0 the loop exits before any action, but
    * the closing step still runs.
    */
   public void executeActions(long timeLimitMillis) {
      long startMillis = System.currentTimeMillis();
      boolean actionExecuted = false;
      GameLoopUpdater updater;

      while(true) {
         boolean animationsFinished = this.areAnimationsFinished();
         updater = (GameLoopUpdater)this.target;
         if(!animationsFinished || System.currentTimeMillis() - startMillis >= timeLimitMillis) {
            break;
         }

         AiControllableSprite sprite = this.findNextActingSprite();
         if(sprite == null) {
            break;
         }

         if(sprite instanceof MonsterSprite) {
            MonsterSprite monster = (MonsterSprite)sprite;
            MonsterAi monsterAiHandler = updater.game.getMonsterAiHandler();
            MonsterData.AiType aiType = monster.getCharacter().getAiType();
            AiAction action;
            switch(aiType) {
            case ENEMY:
            case FRIENDLY:
               // ENEMY and FRIENDLY monsters both get their action from the monster AI handler.
               // The call is wrapped by executeLogged under the label shown and may return null.
               action = (AiAction)AppUtils.executeLogged(new CallableDispatcher(0, monsterAiHandler, monster), "MonsterAiHandler.determineEnemyMonsterActionFor");
               break;
            case PASSIVE:
               action = new RestAction(monster);
               break;
            default:
               throw new IllegalStateException("Monster AI type " + aiType + " not yet implemented");
            }

            if(action != null) {
               // This is a reference comparison. If the AI returns the action already at the head
               // of the queue, the queue is kept; any other action replaces the whole queue.
               if(action != monster.peekQueuedAction()) {
                  monster.clearQueuedActions();
                  monster.addQueuedAction(action);
               }

               monster.executeNextAction();
            }

            // The monster's end-of-round update runs even when no action was chosen; after that a
            // null action ends the loop.
            monster.getCharacter().atEndOfGameRound();
            monster.updateStatusOverlaysFromEffectsAndDamage();
            if(action == null) {
               break;
            }
         } else {
            if(!(sprite instanceof HeroSprite)) {
               break;
            }

            CreatureSprite hero = (HeroSprite)sprite;
            // findNextActingSprite returns the hero only when it can act, so the loop stops here
            // when no action is queued or the queued action fails to run. The round then waits for
            // the player.
            if(hero.canExecuteNewAction() && (!hero.hasQueuedAction() || !hero.executeNextAction())) {
               break;
            }

            hero.updateStatusOverlaysFromEffectsAndDamage();
         }

         // Reached only after a monster acted or the hero's action ran.
         actionExecuted = true;
      }

      // Tells the updater whether this pass ran at least one action.
      updater.actionsExecuted = actionExecuted;
      GameMode restMode = GameMode.REST;
      DungeonCrawlGame game = updater.game;
      // start a new game round once nobody is left to act
      if((game.hasGameMode(restMode) || this.areAnimationsFinished()) && this.findNextActingSprite() == null) {
         // Monster sprites that pass both filters are handed, together with this dispatcher, to
         // the consumer.
         game.getOrLoadMap().getMonsterSprites().stream()
               .filter(new MultiPredicate(10))
               .filter(new MultiPredicate(11))
               .forEach(new ActionConsumer(this, 0));
         AnalyticsLogger events = AnalyticsLogger.getInstance();
         Bundle bundle = new Bundle();
         // Logs an analytics event that marks the start of a new round.
         bundle.putBoolean("GAME_ROUND_STARTING", true);
         events.logEvent(bundle);
         AiControllableSprite heroSprite = game.getHeroSprite();
         // A dead hero ends the game before the round is counted, so no regeneration happens.
         if(heroSprite != null && !((PlayerCharacter)heroSprite.getCharacter()).isAlive()) {
            game.setGameOver(true);
         }

         if(!game.isGameOver()) {
            if(heroSprite != null) {
               ((PlayerCharacter)heroSprite.getCharacter()).atEndOfGameRound();
            }

            // Example: round 28 is a multiple of both 4 and 7, so hit points and mana both
            // regenerate in it.
            int rounds = game.getGameRounds() + 1;
            game.setGameRounds(rounds);
            if(game.getAutoPlayData() != null) {
               game.getAutoPlayData().onRoundPassedInGame(game);
            }

            // runOnUiThread hands the UI refresh to the activity's main thread.
            game.getContext().runOnUiThread(new UiUpdateTask(this, 9));
            // regenerate hit points every 4th round
            if(rounds % 4 == 0) {
               if(heroSprite != null && ((PlayerCharacter)heroSprite.getCharacter()).isAlive() && ((PlayerCharacter)heroSprite.getCharacter()).getDamageTaken().getHits() > 0) {
                  int hitsRefreshRate = ((PlayerCharacter)heroSprite.getCharacter()).getHitsRefreshRate();
                  // A negative hit count heals: with a refresh rate of 3 the hero's damage drops
                  // by 3. This applies only while the hero is alive and damaged.
                  Damage damage = Damage.create().withHits(hitsRefreshRate * -1);
                  ((PlayerCharacter)heroSprite.getCharacter()).apply(damage);
               }

               // One Damage of -1 hit is shared by all monsters; only living, damaged monsters
               // receive it.
               Damage damage = Damage.create().withHits(-1);
               Iterator<MonsterSprite> iterator = game.getOrLoadMap().getMonsterSprites().iterator();

               while(iterator.hasNext()) {
                  AiControllableSprite monster = (MonsterSprite)iterator.next();
                  if(((MonsterCharacter)monster.getCharacter()).isAlive() && ((MonsterCharacter)monster.getCharacter()).getDamageTaken().getHits() > 0) {
                     ((MonsterCharacter)monster.getCharacter()).apply(damage);
                  }
               }
            }

            // regenerate mana every 7th round
            if(rounds % 7 == 0) {
               // useMana with a negative amount gives mana back; the hero gets its refresh rate,
               // and monsters get 1 each below.
               if(heroSprite != null && ((PlayerCharacter)heroSprite.getCharacter()).isAlive() && ((PlayerCharacter)heroSprite.getCharacter()).getManaUsed() > 0) {
                  int manaRefreshRate = ((PlayerCharacter)heroSprite.getCharacter()).getManaRefreshRate();
                  ((PlayerCharacter)heroSprite.getCharacter()).useMana(manaRefreshRate * -1);
               }

               Iterator<MonsterSprite> iterator = game.getOrLoadMap().getMonsterSprites().iterator();

               while(iterator.hasNext()) {
                  AiControllableSprite monster = (MonsterSprite)iterator.next();
                  if(((MonsterCharacter)monster.getCharacter()).isAlive() && ((MonsterCharacter)monster.getCharacter()).getManaUsed() > 0) {
                     ((MonsterCharacter)monster.getCharacter()).useMana(-1);
                  }
               }
            }
         }
      }
   }

   /**
    * The hero comes first; after it, monsters are checked in the map's order, and the first active
    * one that can act is returned, or null.
    */
   public AiControllableSprite findNextActingSprite() {
      GameLoopUpdater updater = (GameLoopUpdater)this.target;
      HeroSprite heroSprite = updater.game.getHeroSprite();
      if(heroSprite != null && heroSprite.canExecuteNewAction()) {
         return heroSprite;
      }

      DungeonCrawlGame game = updater.game;

      for(MonsterSprite monster : game.getOrLoadMap().getMonsterSprites()) {
         if(monster.canExecuteNewAction()) {
            // idle monsters without damage, effects or alert go inactive
            if(monster.isActive() && (monster.getLastAction() == null || monster.getLastAction() instanceof RestAction) && monster.getCharacter().getDamageTaken().isEmpty() && ((MonsterCharacter)monster.getCharacter()).getActiveEffects().isEmpty() && !monster.getCharacter().isAlerted()) {
               // An active monster that can act, whose last action was nothing or a rest, and that
               // has no damage, no effects and no alert, is set inactive and so not returned.
               monster.setActive(false);
            }

            if(!monster.isActive()) {
               HeroSprite hero = game.getHeroSprite();
               // A monster only just set inactive has no damage or effects, so only seeing or
               // hearing the hero can wake it in the same pass.
               if(hero != null && (monster.canSee(hero) || monster.canHear(hero) || !monster.getCharacter().getDamageTaken().isEmpty() || !((MonsterCharacter)monster.getCharacter()).getActiveEffects().isEmpty())) {
                  monster.setActive(true);
               }
            }

            if(monster.isActive()) {
               // Monsters that cannot act yet are skipped and their active state is left
               // unchanged.
               return monster;
            }
         }
      }

      return null;
   }
}
