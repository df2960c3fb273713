/* Stand-in for the ad service's banner sizes: the 50dp banner. */
package com.facebook.ads;

public final class AdSize {

    /**
     * The only size here; the library also defines taller sizes.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
