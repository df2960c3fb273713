/*
 * Stand-in for the ad service's interstitial, with no network: a() reports loaded afterwards on
 * the main thread, and b() (show) reports displayed, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g implements a {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private h listener;

    public g(Context context, String placementId) {
    }

    public void a(h listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this);
                }
            }
        });
    }

    /** Shows the loaded ad. */
    public void b() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(g.this);
                    listener.d(g.this);
                }
            }
        });
    }
}
