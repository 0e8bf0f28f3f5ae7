/* Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): there is no Play Store
 * on this machine, so it answers unpaid. Only a test's own call of BillingClient.completeNextPurchase makes a
 * purchase flow report a purchase. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }
}
