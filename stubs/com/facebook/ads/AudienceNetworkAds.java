/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * SDK start. It only records that it was started.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
    }
}
