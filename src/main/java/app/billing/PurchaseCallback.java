/*
 * Passes the store's answer about one purchase to static handlers of BillingManager, along with
 * the manager and purchase captured at construction. One object implements both store callbacks;
 * which one fires depends on which store call it was handed to.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

/**
 * Hands the store's answer about one purchase to the billing manager: its acknowledgement or its
 * consumption.
 */
public final class PurchaseCallback implements AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    public final BillingManager manager;
    public final Purchase purchase;

    public PurchaseCallback(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The purchase is passed along because the store's result alone does not say which
        // purchase it concerns.
        BillingManager.handleAcknowledgeResult(manager, purchase, billingResult);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The store also passes the consumed token, which is forwarded next to the captured
        // purchase.
        BillingManager.handleConsumeResult(manager, purchase, billingResult, purchaseToken);
    }
}
