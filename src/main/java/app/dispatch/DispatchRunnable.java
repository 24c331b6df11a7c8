/*
 * Wraps one deferred call as a Runnable. The constructor stores an opcode and two untyped
 * arguments. run picks a static or instance method by opcode and casts target and payload to that
 * method's parameter types. An instance shares no state and makes one call per run.
 */
package app.dispatch;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;

import app.billing.BillingManager;
import app.character.ui.SkillUpgradeController;
import main.GameActivity;
import app.charactercreation.LevelUpActivity;
import app.dialog.DialogHelper;
import app.spell.MoveAction;
import app.spell.SearchTrapAction;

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

// Runs the action selected by opcode with the given target and payload.
public final class DispatchRunnable implements Runnable {
	/**
	 * Only 5 to 13, 15 to 17, 22 to 25, 27 and 28 have their own case, so opcode 0 or 14, for
	 * example, reaches the default case.
	 */
	public final int opcode;
	public final Object target;
	/**
	 * A non-null value whose type differs from the chosen case's cast makes run throw
	 * ClassCastException before any call is made.
	 */
	public final Object payload;

	public DispatchRunnable(int opcode, Object target, Object payload) {
		this.opcode = opcode;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public final void run() {
		// Every case returns at once. Any opcode without a case, including negatives, falls to
		// the default case.
		switch (opcode) {
			case 5: {
				DungeonCrawlGame.onMonsterIdentificationFailed((DungeonCrawlGame) target, (PlayerCharacter) payload);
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
				((QuestManager) target).removeQuestSpriteWithAnimation((QuestSprite) payload);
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
				// Unlike cases 7, 8 and 12, the first argument here is a sprite rather than a
				// helper instance.
				EffectFactory.copyVisibility((AndroidSprite) target, (GameSprite) payload);
				return;
			}
			case 15: {
				BillingManager.startPurchaseFlow((BillingManager) target, (SkuDetails) payload);
				return;
			}
			case 16: {
				DialogHelper.showDialog((Activity) target, (e.i_2) payload);
				return;
			}
			case 17: {
				// The argument order is reversed from the other cases: the Runnable sits in target
				// and the Activity in payload.
				DialogHelper.runSafelyOnUiThread((Runnable) target, (Activity) payload);
				return;
			}
			case 22: {
				// The cast to ArrayList<String> is unchecked, so element types fail only where an
				// element is read as a String.
				GameActivity.postAchievements((GameActivity) target, (ArrayList<String>) payload);
				return;
			}
			case 23: {
				GameActivity.onLeaderboardRankChanged((GameActivity) target, (String) payload);
				return;
			}
			case 24: {
				GameActivity.onReviveConfirmed((GameActivity) target, (PlayerCharacter) payload);
				return;
			}
			case 25: {
				LevelUpActivity.enableSaveButton((LevelUpActivity) target, (SkillUpgradeController) payload);
				return;
			}
			case 27: {
				MoveAction.moveSprite((MoveAction) target, (CreatureSprite) payload);
				return;
			}
			case 28: {
				SearchTrapAction.onTrapSearchFailed((SearchTrapAction) target, (HeroSprite) payload);
				return;
			}
			default: {
				// Every unlisted opcode lands here, so its target must be a
				// DungeonCrawlGameActivityFree or the cast throws.
				DungeonCrawlGameActivityFree.loadExitScreenAd((DungeonCrawlGameActivityFree) target, (AdRequest) payload);
				return;
			}
		}
	}
}
