/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * SDK start. Every stand-in ad format works without it, so it does nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here; the real call starts the Audience Network SDK.
     */
    public static void initialize(Context context) {
    }
}
