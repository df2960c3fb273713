/* Stand-in for the ad service's error, handed to c.a(ad, error); this stand-in never fails. */
package com.facebook.ads;

public class b {
}
