/*
 * Carries the purchase token set on the builder to BillingClient.acknowledgePurchase.
 */
package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served): the purchase to
 * acknowledge.
 */

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds the parameters.
     */
    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(final String purchaseToken) {
            this.purchaseToken = purchaseToken;

            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(this.purchaseToken);
        }
    }
}
