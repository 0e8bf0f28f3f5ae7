/*
 * Buys one product through Play Billing. startPurchase builds a fresh BillingClient whose purchase
 * listener captures the product ID and plan. It then connects, queries the product as a
 * subscription and launches the billing screen on the activity. The listener routes the result to
 * onPurchasesUpdated, which sets "sixMonthSubscribed" for plan "6month" and "purchased" for any
 * other plan in "prefs.xml". A failed setup, an empty or failed query, or a purchase result
 * without that product shows the "Nothing was bought" toast.
 */
package walking.workout.weightloss;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Buys a product through Play Billing. Only a completed purchase of that product sets the plan's
 * flag; anything else tells the user that nothing was bought.
 */
public class PurchaseFlow {

    public Context context;
    public Activity activity;
    public BillingClient billingClient;

    public PurchaseFlow(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Each call replaces billingClient with a new client, built from the context parameter rather
     * than the field.
     */
    public void startPurchase(Context context, String productId, String plan) {
        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> onPurchasesUpdated(result, purchases, productId, plan))
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup shows the toast, and no query is made.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notBought();
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(productId))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                // The query is for subscriptions only, so a product ID that is not a subscription
                // yields no details and ends in the toast.
                billingClient.querySkuDetailsAsync(params, (detailsResult, details) -> {
                    if (detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && details != null && !details.isEmpty()) {
                        // Only one product ID was requested, so the first entry is its details.
                        billingClient.launchBillingFlow(activity,
                                BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                    } else {
                        notBought();
                    }
                });
            }

            // A dropped connection does nothing here: no toast and no retry.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases, String productId, String plan) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase counts only when it is PURCHASED and lists this product; a pending
                // one falls through to the toast. Example: plan "6month" stores
                // sixMonthSubscribed=true, and "monthly" stores purchased=true.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(productId)) {
                    String flag = "6month".equals(plan) ? "sixMonthSubscribed" : "purchased";
                    activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean(flag, true).apply();
                    // Returning after the first match keeps the toast below from showing.
                    return;
                }
            }
        }
        // Reached on a non-OK result, such as a cancelled purchase, on a null purchase list, or
        // when no entry matches.
        notBought();
    }

    public void notBought() {
        Toast.makeText(activity, "Nothing was bought", Toast.LENGTH_SHORT).show();
    }
}
