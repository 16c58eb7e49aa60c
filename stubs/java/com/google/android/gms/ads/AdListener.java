package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ad service is not served here). The
 * stand-in AdView never loads an ad, so it never calls it.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
