package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.talnero.common.appertizers.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the Google Mobile Ads SDK once per process; the AdMob app id comes from the manifest
 * meta-data, so nothing is passed in.
 */
public class AdMobHelper {
    public static final String TAG = "AdMobHelper";
    public static AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    public static void initialize(Application application) {
        // The application context is passed on, so no activity is kept by the SDK start.
        initialize(application.getApplicationContext());
    }

    /**
     * 初始化AdMob SDK，只执行一次
     *
     * @param context Application Context
     */
    public static void initialize(Context context) {
        // getAndSet lets exactly one caller through even across threads; the flag is set before
        // MobileAds.initialize, so a start that throws is not tried again.
        if (mIsInitialized.getAndSet(true)) {
            return;
        }
        Logger.d(TAG, "#initialize");
        MobileAds.initialize(context);
    }

    /**
     * Only logs; no AdMob test mode is set.
     */
    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
    }
}
