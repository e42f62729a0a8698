package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial, which is not served here: the ad service is not
 * rebuilt, so no ad ever loads and isLoaded() is always false.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * The ad unit id is dropped here, whereas the library keeps it for loading ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }
}
