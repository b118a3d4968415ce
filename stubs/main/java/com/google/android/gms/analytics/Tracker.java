// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker
// (play-services-analytics, not served by Maven Central). Each hit is logged and nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Tracker that logs every hit with android.util.Log instead of sending it.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.e("Tracker", "Stand-in hit (not sent) " + trackingId + " screen=" + screenName + " " + params);
    }
}
