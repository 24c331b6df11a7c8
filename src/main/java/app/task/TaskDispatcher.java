package app.task;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;

import com.google.android.gms.ads.internal.client.zzbh;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.gms.ads.internal.util.zzb;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.appset.zzl;
import com.google.android.gms.internal.games.zzfn;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.material.textfield.TextInputLayout;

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


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import l.u1_2;

import app.oblanex.p1_2;
import app.oblanex.s1_2;

import actions.GameAction;
import app.spell.RestAction;

import events.GameEvents;

import ui.UiUpdateTask;

import util.GameUtils;

/**
 * Runnable whose type picks one of the branches in run(). Each branch casts target to its own
 * class, so a target of the wrong class fails with ClassCastException when run. Types 0 to 28 have
 * their own branch, and every other value falls to the default scroll branch.
 */
public final class TaskDispatcher implements Runnable {
   public final int type;
   public final Object target;

   /**
    * The third argument is ignored. This constructor only gives another argument order.
    */
   public TaskDispatcher(int type, Object target, Object unused) {
      this.type = type;
      this.target = target;
   }

   public TaskDispatcher(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   private final void dispatchGamesUpdate() {
      zzfn client = (zzfn)this.target;
      synchronized(client.a) {
         client.c = false;
         client.zzd();
      }
   }

   private final void refreshInvalidatedTables() {
      Lock lock = ((l1.g_2)this.target).a_3.h.readLock();
      k8.g_2.d(lock, "readWriteLock.readLock()");
      // The read lock is held for the whole check. The finally below releases it on the early
      // returns too.
      lock.lock();

      Set set;
      try {
         if(!((l1.g_2)this.target).a()) {
            return;
         }

         // Only the run that flips the flag from true to false goes on. Concurrent runs return
         // without querying.
         if(!((l1.g_2)this.target).e.compareAndSet(true, false)) {
            return;
         }

         if(((l1.g_2)this.target).a_3.h().i().m()) {
            return;
         }

         q1.c_2 database = ((l1.g_2)this.target).a_3.h().i();
         database.e();

         // j() runs in finally, so it runs even when the check throws. s() is reached only after
         // the check succeeds.
         try {
            set = this.checkUpdatedTables();
            database.s();
         } finally {
            database.j();
         }
      } catch (IllegalStateException e) {
         Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
         set = z7.p_2.j;
      } catch (SQLiteException e) {
         Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
         set = z7.p_2.j;
      } finally {
         lock.unlock();
      }

      // Observers are called after the database lock is released, while holding the observer map's
      // lock.
      if(!set.isEmpty()) {
         l1.g_2 tracker = (l1.g_2)this.target;
         synchronized(tracker.i) {
            Iterator iterator = tracker.i.iterator();

            while(true) {
               if(!iterator.hasNext()) {
                  return;
               }

               ((l1.f)((Map.Entry)iterator.next()).getValue()).a(set);
            }
         }
      }
   }

   private final void notifyCanceled() {
      synchronized(((m5.g_2)this.target).l) {
         OnCanceledListener listener = (OnCanceledListener)((m5.g_2)this.target).m;
         if(listener != null) {
            listener.onCanceled();
         }
      }
   }

   private final void notifyPackStateListeners() {
      m6.o_2 registry = (m6.o_2)this.target;
      synchronized(registry) {
         Iterator iterator = (new HashSet<>(registry.d)).iterator();
         if(iterator.hasNext()) {
            e1.a_2.F(iterator.next());
            throw null;
         }
      }
   }

   /**
    * A ConcurrentModificationException means the sprite list changed while being scanned. It
    * counts as "not finished", so callers wait and ask again instead of failing.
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
      case 0: {
         Worker worker = (Worker)this.target;

         try {
            ListenableWorker.Result result = worker.doWork();
            worker.n.i(result);
         } catch (Throwable e) {
            worker.n.j(e);
         }

         return;
      }
      case 1:
         // Only these two exact messages are swallowed, since both come from a call that arrives
         // after the activity can no longer take it. Any other exception with either type is
         // rethrown.
         try {
            ComponentActivity.g((ComponentActivity)this.target);
         } catch (IllegalStateException e) {
            if(!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
               throw e;
            }
         } catch (NullPointerException e) {
            if(!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
               throw e;
            }
         }

         return;
      case 2: {
         Object pendingData;
         // Taking the pending value and putting the sentinel back happen under one lock, so each
         // pending value is handed on once. It is delivered outside the lock.
         synchronized(((androidx.lifecycle.a0_2)this.target).a) {
            pendingData = ((androidx.lifecycle.a0_2)this.target).f;
            ((androidx.lifecycle.a0_2)this.target).f = androidx.lifecycle.a0_2.k;
         }

         ((androidx.lifecycle.a0_2)this.target).i(pendingData);
         return;
      }
      case 3: {
         zaaw availability = (zaaw)this.target;
         availability.d.cancelAvailabilityErrorNotifications(availability.c);
         return;
      }
      case 4:
         ((zabq)this.target).f();
         return;
      case 5:
         ((zact)this.target).p.zae(new ConnectionResult(4));
         return;
      case 6: {
         com.google.android.gms.common.api.internal.a_2 apiClient = (com.google.android.gms.common.api.internal.a_2)this.target;
         apiClient.v.lock();

         try {
            com.google.android.gms.common.api.internal.a_2.d(apiClient);
         } finally {
            apiClient.v.unlock();
         }

         return;
      }
      case 7: {
         zzl appSetClient = (zzl)this.target;
         long lastUsedTime = zzl.a(appSetClient.a).getLong("app_set_id_last_used_time", -1L);
         long expiryTime;
         // -1 means no last-used time was stored. That gives no expiry, so nothing is cleared.
         if(lastUsedTime != -1L) {
            expiryTime = lastUsedTime + 33696000000L;
         } else {
            expiryTime = -1L;
         }

         // The two removals are committed separately. A failed first commit is only logged, and
         // the second removal is still tried.
         if(expiryTime != -1L && DefaultClock.getInstance().currentTimeMillis() > expiryTime) {
            Context context = appSetClient.a;
            if(!zzl.a(context).edit().remove("app_set_id").commit()) {
               String packageName = String.valueOf(context.getPackageName());
               String message;
               if(packageName.length() != 0) {
                  message = "Failed to clear app set ID generated for App ".concat(packageName);
               } else {
                  message = new String("Failed to clear app set ID generated for App ");
               }

               Log.e("AppSet", message);
            }

            if(!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
               String packageName = String.valueOf(context.getPackageName());
               String message;
               if(packageName.length() != 0) {
                  message = "Failed to clear app set ID last used time for App ".concat(packageName);
               } else {
                  message = new String("Failed to clear app set ID last used time for App ");
               }

               Log.e("AppSet", message);
            }
         }

         return;
      }
      case 8:
         ((c1.c_2)this.target).s();
         return;
      case 9: {
         ViewGroup list = ((c1.o_2)this.target).l0;
         list.focusableViewAvailable(list);
         return;
      }
      case 10:
         ((c1.q_2)this.target).k();
         return;
      case 11: {
         // run the game rounds for the time elapsed since the last update
         GameLoopUpdater updater = (GameLoopUpdater)this.target;

         try {
            // The elapsed time is read and reset so each update uses it only once. Time added
            // between get() and set() is lost.
            long elapsed = updater.elapsedMillis.get();
            updater.elapsedMillis.set(0L);
            DungeonCrawlGame game = updater.game;
            HeroSprite heroSprite = game.getHeroSprite();
            if(!game.isGameOver() && heroSprite != null) {
               int rounds;
               if(game.hasGameMode(GameMode.REST)) {
                  // In REST mode the elapsed time is split into rounds of 6 ms, with at least one
                  // round. For example, 40 ms gives 6 rounds with a 6 ms limit each, and 3 ms
                  // gives 1 round of 3 ms.
                  rounds = Math.max(1, (int)(elapsed / Math.max(1, 6)));
               } else {
                  rounds = 1;
               }

               for(int i = 0; i < rounds; ++i) {
                  this.executeActions(elapsed / rounds);
               }
            }
         } catch (Exception e) {
            GameUtils.showError(updater.game.getContext(), "Exception during action execution", e);
         } finally {
            // Set in finally, so the loop sees the round as finished even after an error.
            updater.roundFinished = true;
         }

         return;
      }
      case 12: {
         g.g_2 drawable = (g.g_2)this.target;
         drawable.a(true);
         drawable.invalidateSelf();
         return;
      }
      case 13:
         this.dispatchGamesUpdate();
         return;
      case 14: {
         View endIconView = ((TextInputLayout)this.target).l_3.p;
         endIconView.performClick();
         endIconView.jumpDrawablesToCurrentState();
         return;
      }
      case 15: {
         k1.l_2 scroller = (k1.l_2)this.target;
         int animationState = scroller.A;
         ValueAnimator animator = scroller.z;
         // Only states 1 and 2 start the fade. State 1 has a running animator that is cancelled
         // first, and every other state leaves things unchanged.
         if(animationState != 1) {
            if(animationState != 2) {
               return;
            }
         } else {
            animator.cancel();
         }

         scroller.A = 3;
         // The fade starts from the current animated value, so there is no jump back to full
         // value.
         animator.setFloatValues((Float)animator.getAnimatedValue(), 0.0F);
         animator.setDuration(500);
         animator.start();
         return;
      }
      case 16:
         ((StaggeredGridLayoutManager)this.target).C0();
         return;
      case 17: {
         zzbh adListener = ((k3.r_2)this.target).j.j;
         if(adListener != null) {
            try {
               adListener.zze(1);
            } catch (RemoteException e) {
               zzm.zzk("Could not notify onAdFailedToLoad event.", e);
            }
         }

         return;
      }
      case 18: {
         zzbh adListener = ((zzew)this.target).j;
         if(adListener != null) {
            try {
               adListener.zze(1);
            } catch (RemoteException e) {
               zzm.zzk("Could not notify onAdFailedToLoad event.", e);
            }
         }

         return;
      }
      case 19: {
         u1_2 view = (u1_2)this.target;
         view.u = null;
         view.drawableStateChanged();
         return;
      }
      case 20: {
         ActionMenuView menuView = ((Toolbar)this.target).j;
         if(menuView != null) {
            l.j_2 presenter = menuView.C;
            if(presenter != null) {
               presenter.l();
            }
         }

         return;
      }
      case 21:
         this.refreshInvalidatedTables();
         return;
      case 22: {
         Thread.currentThread();
         zzb task = (zzb)this.target;
         task.zza();
         return;
      }
      case 23:
         this.notifyCanceled();
         return;
      case 24:
         this.notifyPackStateListeners();
         return;
      case 25: {
         m6.s_2 storage = (m6.s_2)this.target;

         for(File packDir : (ArrayList<File>)storage.e()) {
            // A null listing, for example from a path that is not a directory, skips the pack.
            if(packDir.listFiles() != null) {
               m6.s_2.f(packDir);
               long version = m6.s_2.b(packDir, false);
               // Only a pack whose version differs from the current one gets the marker. A failure
               // to write it is logged and the pack is still processed.
               if(storage.b.a() != version) {
                  File marker = new File(new File(packDir, String.valueOf(version)), "stale.tmp");

                  try {
                     marker.createNewFile();
                  } catch (IOException e) {
                     m6.s_2.c.c("Could not write staleness marker.", new Object[0]);
                  }
               }

               File[] versionDirs = packDir.listFiles();

               for(File versionDir : versionDirs) {
                  m6.s_2.f(versionDir);
               }
            }
         }

         return;
      }
      case 26: {
         p1_2 packManager = (p1_2)this.target;
         s1_2 service = (s1_2)packManager.b.zza_3();
         m6.s_2 storage = packManager.a;
         HashMap versions = new HashMap<>();
         o2.a_2 logger = m6.s_2.c;
         HashMap packLocations = new HashMap<>();

         try {
            for(File packDir : (ArrayList<File>)storage.e()) {
               String packPath = storage.l(packDir.getName());
               m6.v_2 location;
               if(packPath != null) {
                  File assetsDir = new File(packPath, "assets");
                  if(assetsDir.isDirectory()) {
                     String canonicalPath = assetsDir.getCanonicalPath();
                     location = new m6.v_2(packPath, canonicalPath);
                  } else {
                     logger.c("Failed to find assets directory: %s", assetsDir);
                     location = null;
                  }
               } else {
                  location = null;
               }

               if(location != null) {
                  packLocations.put(packDir.getName(), location);
               }
            }
         } catch (IOException e) {
            logger.c("Could not process directory while scanning installed packs: %s", e);
         }

         for(String packName : (Set<String>)packLocations.keySet()) {
            // The first lookup gives the version directory name. The second reads the value stored
            // inside that directory.
            int version = (int)m6.s_2.b(new File(storage.d(), packName), true);
            versions.put(packName, m6.s_2.b(new File(new File(storage.d(), packName), String.valueOf(version)), true));
         }

         u6.h_2 task = service.b(versions);
         p6.n_2 executorProvider = packManager.d;
         Executor executor = (Executor)executorProvider.zza_3();
         m5.a_2 successListener = new m5.a_2(storage, 1);
         u6.f successEntry = new u6.f(executor, successListener);
         m5.i_2 listenerQueue = task.b;
         listenerQueue.b(successEntry);
         task.f();
         Executor failureExecutor = (Executor)executorProvider.zza_3();
         m6.q_2 failureListener = m6.q_2.m;
         listenerQueue.b(new u6.f(failureExecutor, failureListener));
         task.f();
         return;
      }
      case 27: {
         o2.i_2 connection = (o2.i_2)this.target;
         connection.l.a = 0;
         connection.l.g = null;
         o2.d_2 billingResult = o2.l_2.l;
         connection.l.h(o2.j_2.a(24, 6, billingResult));
         connection.a(billingResult);
         return;
      }
      case 28: {
         o2.b_2 receiver = (o2.b_2)this.target;
         if(receiver.d.b != null) {
            receiver.d.b.getClass();
         } else {
            com.google.android.gms.internal.play_billing.zzb.zzk("BillingClient", "No valid listener is set in BroadcastManager");
         }

         return;
      }
      default: {
         r0.g_2 scrollHelper = (r0.g_2)this.target;
         if(scrollHelper.x) {
            boolean needsReset = scrollHelper.v;
            r0.a_2 scroller = scrollHelper.j;
            // A restart resets both start times to now. g = -1 keeps the time-out check below from
            // firing until g is set.
            if(needsReset) {
               scrollHelper.v = false;
               long startTime = scroller.e = AnimationUtils.currentAnimationTimeMillis();
               scroller.g = -1L;
               scroller.f = startTime;
               scroller.h = 0.5F;
            }

            // Scrolling stops once a positive g plus i has passed, or when e() returns false.
            // Otherwise the runnable posts itself for the next frame.
            if(scroller.g > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i || !scrollHelper.e()) {
               scrollHelper.x = false;
            } else {
               boolean needsCancel = scrollHelper.w;
               View targetView = scrollHelper.l;
               if(needsCancel) {
                  scrollHelper.w = false;
                  long now = SystemClock.uptimeMillis();
                  // cancel the ongoing touch so that the target view stops handling it
                  MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0F, 0.0F, 0);
                  targetView.onTouchEvent(cancelEvent);
                  cancelEvent.recycle();
               }

               // f must have been set by a start before a delta can be computed.
               if(scroller.f == 0L) {
                  throw new RuntimeException("Cannot compute scroll delta before calling start()");
               }

               long currentTime = AnimationUtils.currentAnimationTimeMillis();
               float value = scroller.a(currentTime);
               long elapsed = currentTime - scroller.f;
               scroller.f = currentTime;
               // 4v - 4v² peaks at 1 when v = 0.5 and is 0 at v = 0 and v = 1. For example, a 16
               // ms frame at v = 0.5 scrolls 16 * d pixels.
               int delta = (int)((float)elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
               scrollHelper.z.scrollListBy(delta);
               // Reposting keeps the scroll running frame by frame until a stop condition above
               // clears x.
               targetView.postOnAnimation(this);
            }
         }

         return;
      }
      }
   }

   public a8.i_2 checkUpdatedTables() {
      l1.g_2 tracker = (l1.g_2)this.target;
      a8.i_2 tableIds = new a8.i_2();
      // Only rows flagged invalidated = 1 are read, and column 0 is taken as the table id.
      Cursor cursor = tracker.a_3.n(new o2.a_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;", 2), null);

      try {
         while(cursor.moveToNext()) {
            tableIds.add(cursor.getInt(0));
         }
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            z7.r_2.g(cursor, e);
         }
      }

      z7.r_2.g(cursor, null);
      z8.a_2.a(tableIds);
      // g is needed only when at least one table was invalidated. A null g then fails instead of
      // being skipped.
      if(!tableIds.j.isEmpty()) {
         if(((l1.g_2)this.target).g == null) {
            throw new IllegalStateException("Required value was null.".toString());
         }

         q1.i_2 cleanupStatement = ((l1.g_2)this.target).g;
         if(cleanupStatement == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
         }

         cleanupStatement.e();
      }

      return tableIds;
   }

   public void executeActions(long timeLimitMillis) {
      long startMillis = System.currentTimeMillis();
      boolean actionExecuted = false;
      GameLoopUpdater updater;

      while(true) {
         boolean animationsFinished = this.areAnimationsFinished();
         updater = (GameLoopUpdater)this.target;
         // A limit of 0 or less ends the loop before any action runs. The round-start check below
         // still runs.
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
            GameAction action;
            switch(aiType) {
            case ENEMY:
            case FRIENDLY:
               action = (GameAction)GameUtils.timed(new CallableDispatcher(0, monsterAiHandler, monster), "MonsterAiHandler.determineEnemyMonsterActionFor");
               break;
            case PASSIVE:
               action = new RestAction(monster);
               break;
            default:
               throw new IllegalStateException("Monster AI type " + aiType + " not yet implemented");
            }

            if(action != null) {
               // A different action replaces the whole queue. The same action already at the head
               // is left queued so it is not added twice.
               if(action != monster.peekQueuedAction()) {
                  monster.clearQueuedActions();
                  monster.addQueuedAction(action);
               }

               monster.executeNextAction();
            }

            // End-of-round effects and overlays update even when no action was chosen. Only after
            // that does a null action stop the loop.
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
            // A hero that can act but has nothing queued, or whose queued action fails, stops the
            // loop until new input arrives.
            if(hero.canExecuteNewAction() && (!hero.hasQueuedAction() || !hero.executeNextAction())) {
               break;
            }

            hero.updateStatusOverlaysFromEffectsAndDamage();
         }

         actionExecuted = true;
      }

      updater.actionsExecuted = actionExecuted;
      GameMode restMode = GameMode.REST;
      DungeonCrawlGame game = updater.game;
      // start a new game round once nobody is left to act
      if((game.hasGameMode(restMode) || this.areAnimationsFinished()) && this.findNextActingSprite() == null) {
         game.getOrLoadMap().getMonsterSprites().stream()
               .filter(new MultiPredicate(10))
               .filter(new MultiPredicate(11))
               .forEach(new ActionConsumer(this, 0));
         GameEvents events = GameEvents.getInstance();
         Bundle bundle = new Bundle();
         bundle.putBoolean("GAME_ROUND_STARTING", true);
         events.post(bundle);
         AiControllableSprite heroSprite = game.getHeroSprite();
         // A dead hero ends the game before the round counter moves, so no regeneration happens
         // for that round.
         if(heroSprite != null && !((PlayerCharacter)heroSprite.getCharacter()).isAlive()) {
            game.setGameOver(true);
         }

         if(!game.isGameOver()) {
            if(heroSprite != null) {
               ((PlayerCharacter)heroSprite.getCharacter()).atEndOfGameRound();
            }

            // Regeneration keys off the new round count. Hit points come back on rounds 4, 8 and
            // 12, mana on rounds 7 and 14, and both on round 28.
            int rounds = game.getGameRounds() + 1;
            game.setGameRounds(rounds);
            if(game.getAutoPlayData() != null) {
               game.getAutoPlayData().onRoundPassedInGame(game);
            }

            game.getContext().runOnUiThread(new UiUpdateTask(this, 9));
            // regenerate hit points every 4th round
            if(rounds % 4 == 0) {
               if(heroSprite != null && ((PlayerCharacter)heroSprite.getCharacter()).isAlive() && ((PlayerCharacter)heroSprite.getCharacter()).getDamageTaken().getHits() > 0) {
                  int hitsRefreshRate = ((PlayerCharacter)heroSprite.getCharacter()).getHitsRefreshRate();
                  // Negative damage heals. The hero regains its refresh rate, while each monster
                  // regains only 1 hit.
                  Damage damage = Damage.create().withHits(hitsRefreshRate * -1);
                  ((PlayerCharacter)heroSprite.getCharacter()).apply(damage);
               }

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

   public AiControllableSprite findNextActingSprite() {
      GameLoopUpdater updater = (GameLoopUpdater)this.target;
      HeroSprite heroSprite = updater.game.getHeroSprite();
      // The hero is always asked before any monster.
      if(heroSprite != null && heroSprite.canExecuteNewAction()) {
         return heroSprite;
      }

      DungeonCrawlGame game = updater.game;

      for(MonsterSprite monster : game.getOrLoadMap().getMonsterSprites()) {
         // Monsters that cannot act right now are skipped. Their active flag is left as it is.
         if(monster.canExecuteNewAction()) {
            // idle monsters without damage, effects or alert go inactive
            if(monster.isActive() && (monster.getLastAction() == null || monster.getLastAction() instanceof RestAction) && monster.getCharacter().getDamageTaken().isEmpty() && ((MonsterCharacter)monster.getCharacter()).getActiveEffects().isEmpty() && !monster.getCharacter().isAlerted()) {
               monster.setActive(false);
            }

            // A monster just made inactive can be reactivated in the same pass when it sees or
            // hears the hero or carries damage or effects.
            if(!monster.isActive()) {
               HeroSprite hero = game.getHeroSprite();
               if(hero != null && (monster.canSee(hero) || monster.canHear(hero) || !monster.getCharacter().getDamageTaken().isEmpty() || !((MonsterCharacter)monster.getCharacter()).getActiveEffects().isEmpty())) {
                  monster.setActive(true);
               }
            }

            if(monster.isActive()) {
               return monster;
            }
         }
      }

      return null;
   }
}
