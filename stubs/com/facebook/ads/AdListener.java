/* Stand-in for the ad service's listener. */
package com.facebook.ads;

/**
 * Lacks the library's onLoggingImpression callback.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
