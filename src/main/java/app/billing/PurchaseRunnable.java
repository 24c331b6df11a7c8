package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Handles an owned purchase once the store is connected: kind 0 consumes gems, any other kind
 * acknowledges an upgrade.
 */
public final class PurchaseRunnable implements Runnable {
    public final int kind;
    public final BillingManager manager;
    public final Purchase purchase;

    public PurchaseRunnable(BillingManager manager, Purchase purchase, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> BillingManager.consumePurchase(manager, purchase);
            default -> BillingManager.acknowledgePurchase(manager, purchase);
        }
    }
}
