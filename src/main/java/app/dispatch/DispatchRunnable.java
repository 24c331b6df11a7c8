package app.dispatch;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.android.billingclient.api.SkuDetails;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.ads.AdRequest;

import app.billing.BillingManager;
import app.character.ui.SkillUpgradeController;
import main.GameActivity;
import app.charactercreation.LevelUpActivity;
import app.dialog.DialogHelper;
import app.spell.DisarmTrapAction;
import app.spell.MoveAction;
import app.spell.SearchTrapAction;
import app.task.StopResult;
import app.ui.BaseActivity;

import app.text.TypefaceApplier;
import app.token.TokenDispatcher;
import app.support.DialogSpec;
import app.support.LockGuard;
import app.listeners.ChangeListener;
import app.broadcast.ListenerBroadcaster;
import app.publish.ResultPublisher;
import app.util.NullCheckHelper;
import app.result.ResultFuture;
import app.logging.LogTags;
import app.future.PendingFuture;

import de.peldatec.common.game.object.android.AndroidSprite;
import de.peldatec.dungeoncrawl.android.core.DungeonCrawlGame;
import de.peldatec.dungeoncrawl.android.core.GameDataLoader;
import de.peldatec.dungeoncrawl.android.core.GoogleSavedGameStore;
import de.peldatec.dungeoncrawl.android.core.QuestManager;
import de.peldatec.dungeoncrawl.android.core.SpriteActions;
import de.peldatec.dungeoncrawl.android.core.SpriteStateUpdater;
import de.peldatec.dungeoncrawl.android.core.SpriteVisibilityBuilder;
import de.peldatec.dungeoncrawl.android.free.DungeonCrawlGameActivityFree;
import de.peldatec.dungeoncrawl.android.meta.PlayerCharacter;
import de.peldatec.dungeoncrawl.android.object.CreatureSprite;
import de.peldatec.dungeoncrawl.android.object.EffectFactory;
import de.peldatec.dungeoncrawl.android.object.GameSprite;
import de.peldatec.dungeoncrawl.android.object.HeroSprite;
import de.peldatec.dungeoncrawl.android.object.QuestSprite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Runs the action selected by opcode with the given target and payload.
public final class DispatchRunnable implements Runnable {
	/**
	 * opcode picks the case in run(); target and payload are cast only there. A mismatched type
	 * throws ClassCastException when run() executes, not at construction.
	 */
	public final int opcode;
	public final Object target;
	public final Object payload;

	public DispatchRunnable(int opcode, Object target, Object payload) {
		this.opcode = opcode;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// Every case returns at once. Any opcode outside 0 to 28, including negatives, falls to
		// the default case.
		switch (opcode) {
			case 0: {
				MoveType moveType = (MoveType) target;
				MoveType.completeWith((PendingFuture) payload, moveType);
				return;
			}
			case 1: {
				BaseActivity.showCriticalErrorDialog((BaseActivity) target, (Throwable) payload);
				return;
			}
			case 2: {
				TypefaceApplier.apply((TypefaceApplier) target, (Typeface) payload);
				return;
			}
			case 3: {
				TokenDispatcher dispatcher = (TokenDispatcher) target;
				// A null dispatcher or token fails here with the given name before the handler is
				// reached.
				NullCheckHelper.checkNotNullParameter(dispatcher, "this$0");
				Token token = (Token) payload;
				NullCheckHelper.checkNotNullParameter(token, "$token");
				dispatcher.handler.dispatch(token, 3);
				return;
			}
			case 4: {
				JobInfoSchedulerService.a((JobInfoSchedulerService) target, (JobParameters) payload);
				return;
			}
			case 5: {
				DungeonCrawlGame.failIdentifyMonster((DungeonCrawlGame) target, (PlayerCharacter) payload);
				return;
			}
			case 6: {
				SpriteActions.removeFromMap((DungeonCrawlGame) target, (AndroidSprite) payload);
				return;
			}
			case 7: {
				SpriteVisibilityBuilder.applyVisibility((SpriteVisibilityBuilder) target, (AndroidSprite) payload);
				return;
			}
			case 8: {
				SpriteStateUpdater.applyVisibility((SpriteStateUpdater) target, (AndroidSprite) payload);
				return;
			}
			case 9: {
				QuestManager.removeQuestSpriteWithAnimation((QuestManager) target, (QuestSprite) payload);
				return;
			}
			case 10: {
				GameDataLoader.saveImageToCache((Bitmap) target, (File) payload);
				return;
			}
			case 11: {
				GoogleSavedGameStore.onLocalLoadFinished((GoogleSavedGameStore) target, (byte[]) payload);
				return;
			}
			case 12: {
				EffectFactory.addDeathAnimation((EffectFactory) target, (CreatureSprite) payload);
				return;
			}
			case 13: {
				EffectFactory.copyVisibility((AndroidSprite) target, (GameSprite) payload);
				return;
			}
			case 14: {
				Runnable r = (Runnable) payload;
				LockGuard lg = (LockGuard) target;
				// getClass() throws NullPointerException on a null guard before the runnable
				// starts, so the finally block never sees a null guard.
				lg.getClass(); // null check
				// The guard is released even if the runnable throws, and the exception still
				// propagates after the release.
				try {
					r.run();
				} finally {
					lg.release();
				}
				return;
			}
			case 15: {
				BillingManager.startPurchaseFlow((BillingManager) target, (SkuDetails) payload);
				return;
			}
			case 16: {
				DialogHelper.showDialog((Activity) target, (DialogSpec) payload);
				return;
			}
			case 17: {
				DialogHelper.runSafelyOnUiThread((Runnable) target, (Activity) payload);
				return;
			}
			case 18: {
				List<?> listenersList = (List<?>) target;
				NullCheckHelper.checkNotNullParameter(listenersList, "$listenersList");
				ListenerBroadcaster broadcaster = (ListenerBroadcaster) payload;
				NullCheckHelper.checkNotNullParameter(broadcaster, "this$0");
				// This is an unchecked cast. A non-ChangeListener element throws mid-loop, after
				// the earlier listeners were already notified. Each listener gets the same
				// broadcaster.listener value.
				for (ChangeListener changeListener : (List<ChangeListener>) listenersList) {
					changeListener.onChanged(broadcaster.listener);
				}
				return;
			}
			case 19: {
				ProfileInstallerInitializer.c((ProfileInstallerInitializer) target, (Context) payload);
				return;
			}
			case 20: {
				ResultPublisher.publish((ResultPublisher) target, (ResultFuture) payload);
				return;
			}
			case 21: {
				ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
				PendingFuture innerFuture = (PendingFuture) payload;
				NullCheckHelper.checkNotNullParameter(worker, "this$0");
				NullCheckHelper.checkNotNullParameter(innerFuture, "$innerFuture");
				// Reading p and completing q happen under worker.o. A p set while holding that
				// lock cannot fall between the check and the completion.
				synchronized (worker.o) {
					if (worker.p) {
						ResultFuture future = worker.q;
						NullCheckHelper.checkNotNullExpressionValue(future, "future");
						String tag = LogTags.tag;
						// When p is set, the outer future fails with StopResult and the inner
						// future's outcome is ignored.
						future.setException(new StopResult());
					} else {
						// Otherwise q takes its outcome from innerFuture.
						worker.q.setFrom(innerFuture);
					}
				}
				return;
			}
			case 22: {
				GameActivity.postUnlockedAchievements((GameActivity) target, (ArrayList) payload);
				return;
			}
			case 23: {
				GameActivity.onLeaderboardRankChanged((GameActivity) target, (String) payload);
				return;
			}
			case 24: {
				GameActivity.reviveCharacterLater((GameActivity) target, (PlayerCharacter) payload);
				return;
			}
			case 25: {
				LevelUpActivity.enableSaveButton((LevelUpActivity) target, (SkillUpgradeController) payload);
				return;
			}
			case 26: {
				DisarmTrapAction.reportDisarmFailure((DisarmTrapAction) target, (HeroSprite) payload);
				return;
			}
			case 27: {
				MoveAction.moveSprite((MoveAction) target, (CreatureSprite) payload);
				return;
			}
			case 28: {
				SearchTrapAction.logNoTrapResult((SearchTrapAction) target, (HeroSprite) payload);
				return;
			}
			// This also catches every unlisted opcode, which is then cast to
			// DungeonCrawlGameActivityFree and AdRequest.
			default: {
				DungeonCrawlGameActivityFree.loadExitScreenAd((DungeonCrawlGameActivityFree) target, (AdRequest) payload);
				return;
			}
		}
	}
}
