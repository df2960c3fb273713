/* Stand-in for the ad service's ad type, which the banner and the interstitial share. No network. */
package com.facebook.ads;

/**
 * The library's Ad interface declares methods such as destroy(); this one declares none.
 */
public interface Ad {
}
