/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): there is no
 * ad network on this machine, so every interstitial load reports that no ad was had. */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
