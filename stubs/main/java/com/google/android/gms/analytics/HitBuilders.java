// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders
// (play-services-analytics, not served by Maven Central). The builders make the hit's parameter
// map that Tracker.send logs.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the screen-view and event hits the app sends.
 */
public class HitBuilders {

    /**
     * Builds a screen-view hit.
     */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    /**
     * Builds an event hit from category, action and label.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        /**
         * No (category, action) constructor here, unlike the real builder.
         */
        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }
}
