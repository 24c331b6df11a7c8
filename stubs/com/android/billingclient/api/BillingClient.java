/*
 * Each answer is posted to the main looper, so listeners run only after the test lets that looper
 * run, never inside the call itself.
 */
package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served): a store client that
 * connects at once, describes the products the game asks for, ends every purchase flow as
 * cancelled by the user and owns nothing, so the game stays unpaid. No network call.
 */

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    /** The purchases the store holds for this player: none. */
    static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(final PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, unlike the real client, which needs it to reach the Play Store.
     */
    public static Builder newBuilder(final Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        this.mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Describes each product asked for from its id; the store knows no prices.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();

        try {
            for (final String sku : params.skus) {
                // Each detail holds only id, type and title, the id doubling as title; no price is
                // set, unlike the real store's details.
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).put("title", sku).toString()));
            }
        } catch (final JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(OWNED_PURCHASES);

        this.mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Starts the purchase flow, which the player leaves without buying.
     */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        // Unlike the real flow, no purchase screen opens; the listener always gets USER_CANCELED
        // with a null purchase list.
        this.mainHandler.post(() -> this.purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The purchase was cancelled."), null));

        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = owns(params.purchaseToken) ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");

        this.mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = OWNED_PURCHASES.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken))
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");

        this.mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static boolean owns(final String purchaseToken) {
        return OWNED_PURCHASES.stream().anyMatch(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    private static BillingResult result(final int responseCode, final String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    /**
     * Builds the client.
     */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(final PurchasesUpdatedListener listener) {
            this.listener = listener;

            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this.listener);
        }
    }

    /**
     * Response codes of billing calls.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /**
     * Product types.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }
}
