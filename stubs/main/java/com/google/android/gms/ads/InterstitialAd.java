// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads,
// not served by Maven Central). The ad service is not rebuilt: isLoaded() is always false and
// show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Full-screen ad that never loads.
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Logs the request and loads nothing.
     */
    public void loadAd(AdRequest request) {
        Log.e("InterstitialAd", "Stand-in: interstitial ad not loaded for unit " + adUnitId);
    }

    public boolean isLoaded() {
        // Always false; the real one is true once loaded.
        return false;
    }

    /**
     * Shows nothing; there is never a loaded ad.
     */
    public void show() {
        Log.e("InterstitialAd", "Stand-in: no interstitial ad to show");
    }
}
