package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (the ad service is not served here).
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
