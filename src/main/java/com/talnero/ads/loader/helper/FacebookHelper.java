package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.talnero.common.appertizers.Logger;

import shareit.ad.init.AdSourceInitializer;

/**
 * Starts Audience Network once, guarded by the shared audienceNetworkInitStarted flag.
 */
public class FacebookHelper {
    public static final String TAG = "FacebookHelper";

    /**
     * FB无需传入App ID和App Secret。
     *
     * @param application Application
     */
    public static void initialize(Application application) {
        // getAndSet makes the check and set one atomic step, so only the first caller initializes.
        if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
            AudienceNetworkAds.initialize(application);
        }
    }

    /**
     * 开启测试模式 FB开启方法是AdSettings.setTestMode(true)
     *
     * @param context Application或Activity Context
     */
    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
        AdSettings.setTestMode(true);
    }

}
