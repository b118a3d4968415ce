// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics
// (play-services-analytics, not served by Maven Central). It hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point that creates {@link Tracker}s.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
