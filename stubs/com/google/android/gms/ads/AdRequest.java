/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): there is no
 * ad network on this machine, so every interstitial load reports that no ad was had. */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
