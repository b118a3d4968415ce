// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads, not
// served by Maven Central). It only carries what the code builds: an empty request.
package com.google.android.gms.ads;

/**
 * An ad request; the app only ever builds it with {@code new AdRequest.Builder().build()}.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static class Builder {

        /**
         * The builder has no setters here, unlike the real AdRequest.Builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
