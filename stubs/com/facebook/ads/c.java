/* Stand-in for the ad service's listener: a(ad, error) failed, a(ad) loaded, b(ad) clicked. */
package com.facebook.ads;

public interface c {
    void a(a ad, b error);

    void a(a ad);

    void b(a ad);
}
