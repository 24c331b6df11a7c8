package app.billing;

import android.os.Bundle;
import android.util.Log;

import app.ui.BaseActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.dialog.DialogHelper;

import app.dispatch.tasks.DelayedTask;
import app.dispatch.tasks.ItemCardBinder;

import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.dungeon.shop.BillingHelper;

/**
 * Implements in-app billing for my app
 */
public final class BillingManager implements PurchasesUpdatedListener {

    /**
     * Activity that controls this billing manager
     */
    public final BaseActivity context;

    /**
     * The in-app store for the app, receives the details of the products
     */
    public final BillingHelper productStore;

    /**
     * Public key of the app
     */
    public final String publicKey;

    /**
     * Billing client we use to update in-app products
     */
    public final BillingClient billingClient;

    /**
     * Whether we are connected to the in-app store or not
     */
    public boolean connected = false;

    /**
     * Constructor
     *
     * @param context      Activity to work for
     * @param productStore productStore used
     * @param publicKey    Public key of the application
     */
    public BillingManager(final BaseActivity context, final BillingHelper productStore, final String publicKey) {
        // Fields are assigned before the null check, so a null activity throws after they are set
        // but before any billing client is built.
        this.context = context;
        this.productStore = productStore;
        this.publicKey = publicKey;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        // Goes through runWhenConnected, so unless connected is already true the work is handed to
        // the client and waits for a connection.
        runWhenConnected(new ConnectRunnable(this, 0));
    }

    /**
     * Static bridges like this one let callback classes outside this one reach the private
     * handlers below.
     */
    public static void handleConsumeResult(final BillingManager manager, final Purchase purchase, final BillingResult billingResult, final String purchaseToken) {
        manager.onConsumeResult(purchase, billingResult, purchaseToken);
    }

    public static void acknowledgePurchase(final BillingManager manager, final Purchase purchase) {
        manager.acknowledgePurchaseAsync(purchase);
    }

    public static void consumePurchase(final BillingManager manager, final Purchase purchase) {
        manager.consumePurchaseAsync(purchase);
    }

    public static void initializeBilling(final BillingManager manager) {
        manager.initializeInAppBilling();
    }

    public static void handleQueryPurchasesResult(final BillingManager manager, final BillingResult billingResult, final List<Purchase> purchases) {
        manager.onQueryPurchasesResult(billingResult, purchases);
    }

    public static void handleSkuDetailsResult(final BillingManager manager, final BillingResult billingResult, final ArrayList<SkuDetails> skuDetailsList) {
        manager.onSkuDetailsResult(billingResult, skuDetailsList);
    }

    public static void startPurchaseFlow(final BillingManager manager, final SkuDetails skuDetails) {
        manager.launchPurchaseFlow(skuDetails);
    }

    public static void handleAcknowledgeResult(final BillingManager manager, final Purchase purchase, final BillingResult billingResult) {
        manager.onAcknowledgeResult(purchase, billingResult);
    }

    private void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        switch (billingResult.getResponseCode()) {
            // The -1 path goes back through runWhenConnected, so the follow-up waits for a
            // connection while connected is false.
            case -1:
                // service disconnected
                runWhenConnected(new ConnectRunnable(this, 1));
                break;
            case 0:
                // purchase was acknowledged
                if (purchase.getSkus().contains("com.example.dungeoncrawl.android.fullversionupgrade")) {
                    throw new IllegalStateException("Not yet implemented!");
                }
                break;
            case 1:
                // the user canceled the purchase flow
                break;
            default:
                // purchase could not be acknowledged, show message
                DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Error while acknowledging purchased goods: " + billingResult.getResponseCode() + "; " + billingResult.getDebugMessage());
                break;
        }
    }

    /**
     * Acknowledges a purchase.
     *
     * @param purchase purchase record owned by the service
     */
    private void acknowledgePurchaseAsync(final Purchase purchase) {
        // acknowledge the purchase
        final String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        final PurchaseCallback acknowledgePurchaseResponseListener = new PurchaseCallback(this, purchase);
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Consumes a purchase.
     * <p>
     * Consumption is used for products like consumables for which multiple purchases are possible.
     *
     * @param purchase purchase record owned by the service
     */
    private void consumePurchaseAsync(final Purchase purchase) {
        // consume the purchase
        final String purchaseToken = purchase.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        final PurchaseCallback consumeResponseListener = new PurchaseCallback(this, purchase);
        this.billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        switch (billingResult.getResponseCode()) {
            case -1:
                // service disconnected
                runWhenConnected(new ConnectRunnable(this, 1));
                break;
            case 0:
                // successful consumption, grant the purchased gems
                int gemsEarned = 0;
                for (final String itemType : purchase.getSkus()) {
                    switch (itemType) {
                        case "com.example.dungeoncrawl.android.100gems":
                            gemsEarned += 250;
                            break;
                        case "com.example.dungeoncrawl.android.1000gems":
                            gemsEarned += 2500;
                            break;
                        case "com.example.dungeoncrawl.android.400gems":
                            gemsEarned += 1000;
                            break;
                        default:
                            // An unknown id throws before anything is logged. A purchase mixing a
                            // gem product with any other id therefore logs no event.
                            throw new IllegalArgumentException("Purchase " + itemType + " cannot be processed!");
                    }
                }
                final AnalyticsLogger logger = AnalyticsLogger.getInstance();
                final Bundle bundle = new Bundle();
                // Only the total is logged, not which products made it up.
                bundle.putInt("GEMS_EARNED", gemsEarned);
                logger.logEvent(bundle);
                break;
            case 1:
                // the user canceled the purchase flow
                break;
            default:
                // purchase could not be consumed, show message
                DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Error while consuming purchased goods: " + billingResult.getResponseCode() + "; " + billingResult.getDebugMessage());
                break;
        }
    }

    /**
     * Initialize in-app billing
     */
    private void initializeInAppBilling() {
        // The full version upgrade is requested along with the three gem products, so its details
        // also reach productStore.
        final List<String> skuList = Arrays.asList("com.example.dungeoncrawl.android.100gems",
                "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems",
                "com.example.dungeoncrawl.android.fullversionupgrade");
        final ArrayList<String> skus = new ArrayList<>(skuList);
        final SkuDetailsCallback skuDetailsResponseListener = new SkuDetailsCallback(this);
        this.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build(), skuDetailsResponseListener);

        // query owned and not yet acknowledged products
        queryProductDetails();
    }

    private void onQueryPurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
        // Runs before the error check. processPurchases ignores a null list or any code other than
        // 0, so on failure only the dialog appears.
        processPurchases(billingResult, purchases);

        // check for successful inventory query
        if (billingResult.getResponseCode() != 0) {
            // query inventory failed, display error to user
            DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Failed to query inventory: " + billingResult.getResponseCode() + "; " + billingResult.getDebugMessage());
        }
    }

    private void onSkuDetailsResult(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
        // process returned product details
        if (skuDetailsList != null) {
            // Built fresh and swapped in whole, so products missing from this reply drop out of
            // productStore. A repeated productId keeps its last entry.
            final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
            for (final SkuDetails d : skuDetailsList) {
                final String productId = d.getSku();
                skuDetailsMap.put(productId, d);
            }
            this.productStore.skuDetails = skuDetailsMap;
        } else {
            Log.w("e", "SkuDetails list is null");
        }
    }

    /**
     * Initiate the billing flow for an in-app item purchase or subscription
     *
     * @param skuDetails product to buy
     */
    private void launchPurchaseFlow(final SkuDetails skuDetails) {
        // create the params needed to initiate the billing flow to purchase the item on Google Play
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        final BillingResult result = this.billingClient.launchBillingFlow(this.context, billingFlowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("e", "Unable to buy item, Error response code: " + result.getResponseCode());
        }
    }

    /**
     * The purchase flow has ended
     *
     * @param billingResult result of the purchase flow
     * @param purchases     purchases made, null if none
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        // purchases made are processed like owned ones; a purchase the player cancelled shows nothing
        processPurchases(billingResult, purchases);
        final int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK && responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            // purchase failed, display error to user
            DialogHelper.showAlertOnUiThread(this.context, this.context.getStringByName("title_error"), "Error while purchasing goods: " + responseCode + "; " + billingResult.getDebugMessage());
        }
    }

    /**
     * Process purchases queried from Google Play
     *
     * @param billingResult result of the purchases query
     * @param purchases     purchases found on the service
     */
    public void processPurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        // A null list or any code other than 0 leaves every purchase untouched.
        if (purchases != null && billingResult.getResponseCode() == 0) {
            // consume purchases of consumable in-app goods
            final Collection<String> availableProducts = Arrays.asList("com.example.dungeoncrawl.android.100gems",
                    "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems");
            // The inner loop schedules once per matching product id. A purchase listing two gem
            // ids is scheduled twice.
            for (final Purchase purchase : purchases) {
                // skip purchases of products that are not in our store
                for (final String product : purchase.getSkus()) {
                    // subscription and purchase custom verification must succeed, pending purchases are skipped
                    if (availableProducts.contains(product) && ItemCardBinder.verifyPurchase(this.publicKey, purchase.getOriginalJson(), purchase.getSignature())
                            && purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                        // Mode 0 serves the gem products and mode 1 below serves unacknowledged
                        // upgrades. A missing purchaseState counts as 1 and passes the filter.
                        runWhenConnected(new PurchaseRunnable(this, purchase, 0));
                    }
                }
            }

            // acknowledge purchases of the other products
            final Collection<String> upgradeProducts = new HashSet<>(Arrays.asList("com.example.dungeoncrawl.android.100gems",
                    "com.example.dungeoncrawl.android.400gems", "com.example.dungeoncrawl.android.1000gems",
                    "com.example.dungeoncrawl.android.fullversionupgrade"));
            // Leaves only the full version upgrade: four ids minus the three gem ids.
            upgradeProducts.removeAll(availableProducts);
            for (final Purchase purchase : purchases) {
                // skip purchases of products that are not in our store
                for (final String product : purchase.getSkus()) {
                    if (upgradeProducts.contains(product) && ItemCardBinder.verifyPurchase(this.publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                        // subscription and purchase custom verification was successful
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
                            // A missing "acknowledged" field counts as acknowledged, so nothing is
                            // scheduled for that purchase.
                            if (!purchase.isAcknowledged()) {
                                // handle purchases that were not acknowledged yet
                                runWhenConnected(new PurchaseRunnable(this, purchase, 1));
                            } else if (purchase.getSkus().contains("com.example.dungeoncrawl.android.fullversionupgrade")) {
                                throw new IllegalStateException("Not yet implemented!");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Query the purchases of in-app products
     */
    public void queryProductDetails() {
        final SkuDetailsCallback listener = new SkuDetailsCallback(this);
        this.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Run the given action at once if we are connected to the in-app store, otherwise start connecting to the
     * in-app store and pass the action along
     *
     * @param toDoWhenClientIsReady callback to be invoked if store is ready
     */
    public void runWhenConnected(final Runnable toDoWhenClientIsReady) {
        // Connected work runs synchronously on the caller's thread. Otherwise it is wrapped in a
        // DelayedTask and passed to the client.
        if (this.connected) {
            toDoWhenClientIsReady.run();
        } else {
            try {
                this.billingClient.startConnection(new DelayedTask(this, toDoWhenClientIsReady, 17, false));
            } catch (final Exception e) {
                // A failure to start connecting is only logged, and the pending action is dropped.
                Log.w("e", "Exception while starting in-app billing connection", e);
            }
        }
    }
}
