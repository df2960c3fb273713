/* Stand-in for the ad service's banner sizes: e is the 50dp banner. */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize e = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
