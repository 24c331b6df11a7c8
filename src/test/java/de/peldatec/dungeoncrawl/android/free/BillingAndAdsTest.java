package de.peldatec.dungeoncrawl.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Earning gems in the free version on the billing and ads stand-ins: the earn-gems dialog of the
 * game screen, with the gem packs of the store and the rewarded ad.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsTest {

    @After
    public void tearDown() {
        GameHarness.close();
    }

    /**
     * Watching the rewarded ad adds the reward to the gem balance.
     */
    @Test
    public void watchingAnAdEarnsItsReward() {
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();
        final int gems = activity.gameState.getGems();

        final Dialog dialog = openEarnGemsDialog(activity);
        assertEquals(Integer.toString(gems), ((TextView) dialog.findViewById(R.id.gemsTextView)).getText().toString());
        dialog.findViewById(R.id.watchAdButton).performClick();
        GameHarness.idle();

        assertEquals(gems + 1, activity.gameState.getGems());
        assertEquals("You gained 1 gems.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /**
     * With the Play Store the dialog offers the store's gem packs; the player cancels the
     * purchase, so no gems are added and no alert is shown.
     */
    @Test
    public void gemPackPurchaseEndsUnpaid() {
        installPlayStore();
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();
        final int gems = activity.gameState.getGems();

        final Dialog dialog = openEarnGemsDialog(activity);
        final LinearLayout packs = dialog.findViewById(R.id.gemPacksList);
        assertEquals(3, packs.getChildCount());
        assertEquals("com.example.dungeoncrawl.android.100gems", ((Button) packs.getChildAt(0)).getText().toString());
        packs.getChildAt(0).performClick();
        GameHarness.idle();

        assertEquals(gems, activity.gameState.getGems());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * The free version sets up its ad banner at start and shows it in the dialog that asks
     * before leaving a running game.
     */
    @Test
    public void exitDialogOfARunningGameShowsTheBanner() {
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.play("Ada").getContext();

        activity.onBackPressed();
        GameHarness.idle();

        assertSame(GameHarness.showingDialog().findViewById(R.id.flipper), activity.adView.getParent());
    }

    /**
     * Error path: without a network no rewarded ad loads, so the dialog's button for watching
     * one stays disabled.
     */
    @Test
    public void adThatFailsToLoadCannotBeWatched() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final DungeonCrawlGameActivityFree activity = (DungeonCrawlGameActivityFree) GameHarness.launch();

        assertEquals(null, activity.gemsHelper.rewardAdManager.rewardedAd);
        assertFalse(openEarnGemsDialog(activity).findViewById(R.id.watchAdButton).isEnabled());
    }

    /**
     * A device with the Play Store, where the game got its billing permission at install: the
     * game offers purchases.
     */
    public static void installPlayStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        final PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
    }

    /** Picks "Earn gems" in the options menu. */
    static Dialog openEarnGemsDialog(final DungeonCrawlGameActivityFree activity) {
        assertTrue(shadowOf(activity).clickMenuItem(11));
        GameHarness.idle();
        return ShadowDialog.getLatestDialog();
    }
}
