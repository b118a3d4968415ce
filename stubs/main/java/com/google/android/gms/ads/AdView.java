// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (play-services-ads, not served
// by Maven Central). The ad service is not rebuilt: the view stays empty and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Banner ad view that layouts hold; it never shows an ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Logs the request and loads nothing.
     */
    public void loadAd(AdRequest request) {
        // Unlike the real loadAd, nothing is fetched.
        Log.e("AdView", "Stand-in: banner ad not loaded");
    }
}
