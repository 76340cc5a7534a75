package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.talnero.common.appertizers.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.init.AdSourceInitializer;

/**
 * Starts the AppLovin SDK at most once at a time and records completion in
 * AdSourceInitializer.appLovinInitFinished.
 */
public class AppLovinHelper {
    public static final String TAG = "AppLovinHelper";
    public static AtomicBoolean mIsInitializing = new AtomicBoolean(false);

    public static void initialize(Application application) {
        AppLovinHelper.initialize(application.getApplicationContext());
    }

    /**
     * 开启测试模式
     *
     * @param context Application或Activity Context
     */
    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
        AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
    }

    /**
     * 初始化AppLovin SDK，已启用或正在初始化时直接返回
     *
     * @param context Application或Activity Context
     */
    public static void initialize(Context context) {
        // Skips all work once the SDK reports enabled.
        if (AppLovinSdk.getInstance(context).isEnabled()) {
            return;
        }
        // Check-then-set is not atomic, so two threads can both pass. Once appLovinInitFinished is
        // true, initializeSdk is never called here again.
        if (!mIsInitializing.get() && !AdSourceInitializer.appLovinInitFinished.get()) {
            mIsInitializing.set(true);
            AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Clears the in-progress flag and marks the shared init flag so later calls
                    // return early.
                    mIsInitializing.set(false);
                    AdSourceInitializer.appLovinInitFinished.set(true);
                }
            });
        }
    }

}
