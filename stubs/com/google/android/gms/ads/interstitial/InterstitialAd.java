/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): there is no
 * ad network on this machine, so every interstitial load reports that no ad was had. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad network: " + adUnitId));
    }
}
