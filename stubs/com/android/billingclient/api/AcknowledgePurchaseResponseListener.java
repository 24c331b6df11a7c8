package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served): the listener of an
 * acknowledgement.
 */

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
