/*
 * Application subclass that keeps static references to itself and to the application context, so
 * other classes can reach them without a Context. It also lazily builds a single analytics
 * Tracker. The instance is set in the constructor, but getContext returns null until onCreate
 * runs.
 */
package com.lordevio.audioplayer;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MusicPlayer extends Application {

    private static Context mAppContext;
    private static MusicPlayer instance;
    public static final String TAG = "MusicPlayer";

    public MusicPlayer() {
        instance = this;
    }


    public static MusicPlayer getInstance() {
        return instance;
    }


    public static Context getContext() {
        return mAppContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized makes concurrent first calls share one Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
