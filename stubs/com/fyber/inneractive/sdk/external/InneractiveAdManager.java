/*
 * Stand-in for the Fyber (Inneractive) SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a request answers with an ad, or with an error for an empty
 * spot id; a shown ad fires its impression, then completion (video) and dismissal.
 */
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class InneractiveAdManager {
    static String appId;
    static boolean gdprConsent;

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

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }
}
