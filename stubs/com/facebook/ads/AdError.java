/* Stand-in for the ad service's error, handed to AdListener.onError; this stand-in never fails. */
package com.facebook.ads;

/**
 * Carries no code or message, unlike the library's AdError.
 */
public class AdError {
}
