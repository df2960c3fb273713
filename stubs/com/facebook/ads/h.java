/* Stand-in for the ad service's interstitial listener: c(ad) displayed, d(ad) dismissed. */
package com.facebook.ads;

public interface h extends c {
    void c(a ad);

    void d(a ad);
}
