package de.peldatec.dungeoncrawl.android.free;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.util.ErrorReporter;

import app.charactercreation.ShopActivity;

import app.dungeon.shop.BillingHelper;
import app.dungeon.shop.DialogHost;

import app.util.AppUtils;

/**
 * This activity lets the player manage their equipment and starting gold
 */
public class DungeonCrawlShopActivityFree extends ShopActivity implements DialogHost {

    /**
     * Helps with in-app purchases.
     */
    public BillingHelper billingHelper;

    /**
     * We override onCreate to create the billing helper for the activity.
     *
     * @param savedInstanceState Bundle with saved instance state
     *                           It is not used in the code here.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The base onCreate runs first; the billing helper is created only afterwards.
        super.onCreate(savedInstanceState);

        // touches the error reporter's static state
        final int errorReportingLevel = ErrorReporter.level;

        // create billing helper to purchase upgrades for the character
        if (checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED && AppUtils.isGooglePlayServicesAvailable2(this) && AppUtils.isPlayStoreInstalled(this)) {
            // Created only with billing permission, Play services and the Play Store present;
            // otherwise billingHelper stays null and getBilling returns null.
            this.billingHelper = new BillingHelper(this);
        }
    }

    /**
     * We override this method to make in-app purchase available for the shop activity.
     *
     * @return true if the billing helper is ready
     */
    @Override
    public final boolean isBillingAvailable() {
        // Requires both the wrapper and its inner helper; either one being null makes billing
        // unavailable.
        return billingHelper != null && billingHelper.billingHelper != null;
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    @Override
    public final BillingHelper getBilling() {
        return billingHelper;
    }
}
