/* Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): there is no Play Store
 * on this machine, so it answers unpaid. Only a test's own call of BillingClient.completeNextPurchase makes a
 * purchase flow report a purchase. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
