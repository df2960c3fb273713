/*
 * Stand-in for the ad service's banner, with no network: a plain grey band marked "Ad" whose
 * load reports loaded afterwards on the main thread, never inside the load call.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private AdListener listener;

    /**
     * The placement id is ignored and nothing is requested.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports success; onError and onAdClicked are never called here.
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }
}
