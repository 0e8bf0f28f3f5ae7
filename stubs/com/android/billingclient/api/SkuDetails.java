/* Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): there is no Play Store
 * on this machine, so it answers unpaid. Only a test's own call of BillingClient.completeNextPurchase makes a
 * purchase flow report a purchase. */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
