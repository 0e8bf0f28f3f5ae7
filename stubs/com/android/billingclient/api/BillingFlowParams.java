/* Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): there is no Play Store
 * on this machine, so it answers unpaid. Only a test's own call of BillingClient.completeNextPurchase makes a
 * purchase flow report a purchase. */
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
