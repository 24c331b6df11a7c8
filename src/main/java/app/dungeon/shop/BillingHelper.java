package app.dungeon.shop;

import app.billing.BillingManager;
import app.ui.BaseActivity;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

/**
 * Connects a screen of the free version to the in-app store and keeps the details of the products
 * the store offers
 */
public final class BillingHelper {

    /**
     * Public key of the app in the in-app store. The key is not part of the project; with none,
     * no purchase can be verified.
     */
    private static final String PUBLIC_KEY = "";

    /**
     * the connection to the in-app store
     */
    public BillingManager billingHelper;
    /**
     * details of the products offered by the store, by product id; empty until the store answered
     */
    public HashMap<String, SkuDetails> skuDetails = new HashMap<>();

    /**
     * Connect to the in-app store
     *
     * @param activity screen that buys products
     */
    public BillingHelper(final BaseActivity activity) {
        this.billingHelper = new BillingManager(activity, this, PUBLIC_KEY);
    }
}
