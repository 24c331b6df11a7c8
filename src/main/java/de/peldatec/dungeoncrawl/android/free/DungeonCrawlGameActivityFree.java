package de.peldatec.dungeoncrawl.android.free;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.dispatch.DispatchRunnable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.tasks.DispelFinishAction;
import app.charactercreation.DialogClickListener;
import main.GameActivity;
import app.common.util.ServiceLocator;
import app.dialog.DialogHelper;
import app.dungeon.shop.BillingHelper;
import app.dungeon.shop.DialogHost;
import app.dungeon.shop.GemsPurchaseDialog;
import app.dungeon.shop.RevivalDialogController;
import app.ui.ClickHandler;
import app.util.AppUtils;

import app.util.ErrorReporter;

import app.analytics.AnalyticsLogger;
import app.analytics.ShopDataListener;

import de.peldatec.dungeoncrawl.android.meta.GameStateHolder;

/**
 * This is the activity for normal game play
 */
public class DungeonCrawlGameActivityFree extends GameActivity implements ShopDataListener, DialogHost {

    /**
     * Google's mobile ads SDK provides the AdView to display ads.
     */
    public com.google.android.gms.ads.AdView adView;
    /**
     * Helps with in-app purchases.
     */
    public BillingHelper billingHelper;
    /**
     * Helps with gem purchases.
     */
    public final GemsPurchaseDialog gemsHelper = new GemsPurchaseDialog(this);
    /**
     * Helps with ad watching for gems.
     */
    public final RevivalDialogController exitAdHelper = new RevivalDialogController(this);

    /**
     * We override onCreate to initialize Google's ad system.
     *
     * @param savedInstanceState Bundle with saved instance state
     *                           It is not used in the code here.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // first enable ads
        adsEnabled = true;

        // adsEnabled is set before super.onCreate so the base class already sees it as true while
        // its own onCreate runs.
        super.onCreate(savedInstanceState);

        // touches the error reporter's static state
        final int errorReportingLevel = ErrorReporter.level;

        // create billing helper to purchase upgrades for the character
        if (checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED && AppUtils.isGooglePlayServicesAvailable2(this) && AppUtils.isPlayStoreInstalled(this)) {
            // Created only when the billing permission is granted and both Play services and the
            // Play Store are present; otherwise billingHelper stays null and isBillingAvailable
            // returns false.
            this.billingHelper = new BillingHelper(this);
        }

        // initialize Google's ad system if ads are enabled
        if (adsEnabled) {
            // Initialize the Mobile Ads SDK.
            new Thread(new DispelFinishAction(this, 23))
                    .start();

            // watch analytics events for earning gems (after ad or new purchase)
            // and preload a rewarded ad if none is loaded yet
            AnalyticsLogger.getInstance().addListener(gemsHelper);
            // A load is only started when this helper holds no rewarded ad yet, so an ad that is
            // already loaded is not replaced.
            if (gemsHelper.rewardAdManager.rewardedAd == null) {
                gemsHelper.rewardAdManager.loadAd();
            }
            // The exit-ad helper is registered the same way, so both helpers receive the gem
            // events.
            AnalyticsLogger.getInstance().addListener(exitAdHelper);
            if (exitAdHelper.rewardAdManager.rewardedAd == null) {
                exitAdHelper.rewardAdManager.loadAd();
            }
        }

        // register ourself in the service locator
        ServiceLocator.instance.register(this, GameActivity.class);

        // watch Analytics events for watched ads
        AnalyticsLogger.getInstance().addListener(this);
    }

    /**
     * Initialize AdMob SDK in background thread.
     */
    private void doInitAdMobInBackground() {
        // Builds on the current request configuration, so only the two consent tags change, both
        // to unspecified.
        final RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                .build();

        // Applied before MobileAds.initialize so the tags already hold for the first ad requests.
        MobileAds.setRequestConfiguration(requestConfiguration);

        // set up the ad view once the SDK is initialized
        MobileAds.initialize(this, initializationStatus -> setUpAdView());
    }

    /**
     * We override this method to make in-app purchase available for the game activity.
     *
     * @return true if the billing helper is ready
     */
    @Override
    public final boolean isBillingAvailable() {
        // Both the wrapper and its inner helper must exist; the inner one can still be null after
        // the wrapper was created.
        return billingHelper != null && billingHelper.billingHelper != null;
    }

    /**
     * We override this method to handle the case when gems were earned
     * via in-app purchase or watching an ad.
     *
     * @param result Bundle with return values
     */
    @Override
    public final void onBundleReceived(Bundle result) {
        // Result bundles without GEMS_EARNED are ignored.
        if (result.containsKey("GEMS_EARNED")) {
            // grant the gained gems to the player
            final int numGems = result.getInt("GEMS_EARNED");
            ((GameStateHolder) ServiceLocator.instance.services.get(GameStateHolder.class))
                    .modifyGems(numGems);

            // update gems balance and buy button states
            View view = gemsHelper.rootView;
            // Only a dialog with an inflated root view is refreshed; a null view is skipped.
            if (view != null) {
                GemsPurchaseDialog.updateGemsBalance(gemsHelper.activity, view);
            }
            view = exitAdHelper.rootView;
            if (view != null) {
                GemsPurchaseDialog.updateGemsBalance(exitAdHelper.activity, view);
                // onViewInflated is run again on the same view so the exit dialog redoes its setup
                // with the new balance.
                exitAdHelper.onViewInflated(exitAdHelper.rootView);
            }

            // auto-save the game and store it on the server if a significant number of gems were gained
            final Bundle eventData = new Bundle();
            eventData.putBoolean("REQUEST_AUTO_SAVE", true);
            // Only gains above 10 go to the server: 10 gems request just the auto-save, 11 gems
            // also set STORE_ON_SERVER.
            eventData.putBoolean("STORE_ON_SERVER", numGems > 10);
            AnalyticsLogger.getInstance().logEvent(eventData);

            // inform user about gained gems
            DialogHelper.showStyledToast(this, String.format(getString(R.string.msg_gemsGained), numGems), Toast.LENGTH_LONG);
        }
    }

    /**
     * This method adds the "Earn gems" option to the option menu in the game screen.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is built first and its result is passed through; item id 11 added below
        // must match the id checked in onOptionsItemSelected and onPrepareOptionsMenu.
        final boolean result = super.onCreateOptionsMenu(menu);

        // add "Earn gems" option
        final MenuItem earnGemsItem = menu.add(Menu.NONE, 11, 21, R.string.menu_earnGems);
        earnGemsItem.setIcon(R.drawable.menu_add_gems);
        earnGemsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return result;
    }

    /**
     * Clean up when the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        // unsubscribe listeners
        AnalyticsLogger.getInstance().listeners.remove(this);
        AnalyticsLogger.getInstance().listeners.remove(gemsHelper);
        AnalyticsLogger.getInstance().listeners.remove(exitAdHelper);

        // The listener is removed before the base teardown; otherwise the logger's list would keep
        // referencing this destroyed activity.
        super.onDestroy();
    }

    /**
     * We override this method to handle the "Earn gems" menu option.
     *
     * @param item item which was clicked
     * @return always true
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Id 11 is the "Earn gems" item added in onCreateOptionsMenu.
        if (item.getItemId() == 11) {
            // show earn gems dialog
            gemsHelper.createDialog(this, R.layout.earn_gems_view);

            return true;
        }

        // Other items go to the base class, but its result is dropped and true is returned
        // regardless.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * We override this method to show the "Earn gems" option only if a game state was loaded.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // findItem(11) relies on onCreateOptionsMenu having added the item; its visibility follows
        // stateLoaded each time the menu is prepared.
        final boolean result = super.onPrepareOptionsMenu(menu);

        // hide "Earn gems" menu option if no game state was loaded
        menu.findItem(11).setVisible(stateLoaded);

        return result;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * For the free version we offer to earn gems from the dialog if the hosting activity supports it.
     *
     * @param activity activity that hosts the dialog
     * @param title    title of the dialog
     * @param message  text of the dialog
     */
    @Override
    public final void showMessageDialog(Activity activity, String title, String message) {
        // Only a DialogHost activity gets the alternative button, because the earn-gems dialog is
        // created with a DialogHost.
        if (activity instanceof DialogHost) {
            final x5.b_2 builder = DialogHelper.buildAlertDialog(activity, title, message);
            builder.f(new ClickHandler(7));
            builder.d(getString(R.string.menu_earnGems), new DialogClickListener(this, activity, 1));
            builder.a().show();
        } else {
            final x5.b_2 builder = DialogHelper.buildAlertDialog(activity, title, message);
            builder.f(new ClickHandler(4));
            builder.a().show();
        }
    }

    /**
     * In the free version the player may revive the dead hero with gems, which can be earned by
     * watching an ad.
     */
    @Override
    public final void onGameOver() {
        super.onGameOver();
        exitAdHelper.showDialog();
    }

    /**
     * Allows us to asynchronously set up the ad view.
     */
    public final void setUpAdView() {
        // create ad view
        adView = new AdView(this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // This runs from the SDK initialization callback; the view and request are built here, but
        // loadAd is posted to the UI thread.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // load ad (on UI thread)
        runOnUiThread(new DispatchRunnable(29, this, adRequest));
    }

    /**
     * Any exception from loadAd is logged and swallowed, so a failed ad load does not end the
     * activity.
     */
    private void doLoadExitScreenAd(AdRequest adRequest) {
        try {
            // load ad
            adView.loadAd(adRequest);
        } catch (Exception e) {
            // the ad could not be loaded
            Log.w(getClass().getSimpleName(), "Could not load ad", e);
        }
    }

    private void doExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed before exitAction runs.
        exitAction.run();
    }

    private void doEarnGemsClicked(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // show earn gems dialog
        gemsHelper.createDialog((DialogHost) activity, R.layout.earn_gems_view);
    }

    private void doExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Cancelling still leaves the game, through exitGame rather than exitAction.
        exitGame();
    }

    /**
     * These static methods forward to the private instance methods with their arguments unchanged,
     * so outside listener objects can reach them.
     */
    public static void onExitConfirmed(DungeonCrawlGameActivityFree activityFree, DialogInterface dialog, int which) {
        activityFree.doExitConfirmed(dialog, which);
    }

    public static void onEarnGemsClicked(DungeonCrawlGameActivityFree activityFree, Activity activity, DialogInterface dialog, int which) {
        activityFree.doEarnGemsClicked(activity, dialog, which);
    }

    public static void onExitCancelled(DungeonCrawlGameActivityFree activityFree, DialogInterface dialog, int which) {
        activityFree.doExitCancelled(dialog, which);
    }

    public static void initAdMobInBackground(DungeonCrawlGameActivityFree activityFree) {
        activityFree.doInitAdMobInBackground();
    }

    public static void loadExitScreenAd(DungeonCrawlGameActivityFree activityFree, AdRequest adRequest) {
        activityFree.doLoadExitScreenAd(adRequest);
    }

    public static void dismissDialog2(DialogInterface dialog, int which) {
        DungeonCrawlGameActivityFree.doDismissDialog2(dialog, which);
    }

    private static void doDismissDialog2(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public final Activity getActivity() {
        // Satisfies DialogHost by handing out this activity.
        return this;
    }

    @Override
    public final BillingHelper getBilling() {
        // May return null when the billing preconditions in onCreate were not met.
        return billingHelper;
    }
}
