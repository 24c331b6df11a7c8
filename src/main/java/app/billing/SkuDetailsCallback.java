package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the store's product details and owned purchases to the billing manager.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener, PurchasesResponseListener {
    public final BillingManager manager;

    public SkuDetailsCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null list stays null, so the manager keeps its current products.
        BillingManager.handleSkuDetailsResult(manager, billingResult, skuDetailsList == null ? null : new ArrayList<>(skuDetailsList));
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        BillingManager.handleQueryPurchasesResult(manager, billingResult, purchases);
    }
}
