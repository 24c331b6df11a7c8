package app.dispatch.tasks;

import android.util.Log;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Waits for the billing manager's connection to the store (kind 17) and then runs the pending
 * action.
 */
public final class DelayedTask implements BillingClientStateListener {
    public final int kind;
    public final BillingManager manager;
    public final Runnable action;
    public final boolean flag;

    public DelayedTask(BillingManager manager, Runnable action, int kind, boolean flag) {
        this.kind = kind;
        this.manager = manager;
        this.action = action;
        this.flag = flag;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only a working connection runs the action; on any other code it is dropped.
        if (billingResult.getResponseCode() == 0) {
            this.manager.connected = true;
            this.action.run();
        } else {
            Log.w("e", "In-app billing setup failed: " + billingResult.getResponseCode() + "; " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.manager.connected = false;
    }
}
