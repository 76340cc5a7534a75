/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK; ad services are not rebuilt): SDK
 * start. The stand-in interstitial works without it, so it does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
