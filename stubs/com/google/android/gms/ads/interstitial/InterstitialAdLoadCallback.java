/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): there is no
 * ad network on this machine, so every interstitial load reports that no ad was had. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
