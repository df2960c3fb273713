/*
 * Stand-in for the ad service's interstitial, with no network: loadAd() reports loaded afterwards
 * on the main thread, and show() reports displayed, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Needs no prior load and returns nothing, unlike the library's show(), which returns a
     * boolean.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    // Dismissal follows at once, with no user action.
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
    }
}
