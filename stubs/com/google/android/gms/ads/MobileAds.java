/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK; ad services are not rebuilt): SDK
 * start. It only records that it was started.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
    }
}
