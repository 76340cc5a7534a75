/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {
    static String appId;

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static void initialize(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId))
            return;
        InneractiveAdManager.appId = appId;
    }

    public static void destroy() {
        appId = null;
    }

    /**
     * Ignored here, unlike the real SDK, which records the consent.
     */
    public static void setGdprConsent(boolean consent) {
    }
}
