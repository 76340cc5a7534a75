/*
 * Starts the Fyber InneractiveAdManager SDK once, with an app key looked up through
 * AdSourceInitializer; it returns early if the SDK is already started or the key is empty. destroy
 * passes straight through to the SDK.
 */
package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.talnero.common.appertizers.Logger;

import shareit.ad.init.AdSourceInitializer;

public class FyberHelper {
    public static final String TAG = "FyberHelper";

    public FyberHelper() {}

    /**
     * Only logs; it changes no SDK setting.
     */
    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
    }

    public static void initialize(Application application) {
        // Initialises with the application context, not the Application object.
        initialize(application.getApplicationContext());
    }

    public static void initialize(Context context) {
        if (InneractiveAdManager.wasInitialized()) {
            return;
        }

        String appKey = AdSourceInitializer.getAppKey(context, "Fyber");
        if (TextUtils.isEmpty(appKey)) {
            Logger.d(TAG, "#initialize appKey isNull");
            return;
        }
        InneractiveAdManager.initialize(context, appKey);
    }

    public static void destroy() {
        InneractiveAdManager.destroy();
    }
}
