/*
 * Receives the outcome of an interstitial ad load and passes it to the pack screen through
 * setInterstitialAd. On success the screen gets the loaded ad. On failure the error message is
 * logged under the "interstitial" tag and the screen gets null.
 */
package bc;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * Keeps a loaded interstitial in the pack screen, and none when loading fails.
 */
public class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public PackActivity activity;

    public InterstitialLoadCallback(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.setInterstitialAd(interstitialAd);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("interstitial", loadAdError.getMessage());
        // Setting null on failure means the pack screen keeps no ad from an earlier load.
        activity.setInterstitialAd(null);
    }
}
