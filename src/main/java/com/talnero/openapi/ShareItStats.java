/*
 * Sets up the game SDK's reporting. It registers a DogReceiver, records the SDK version for
 * BeylaCollector, initializes GameStatisticsSetting and the KeepUploadManager receivers, then
 * starts Flurry if its classes and manifest key are present. The public hasInitFlurry flag marks a
 * successful Flurry build and stops it from being built twice.
 */
package com.talnero.openapi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.receiver.DogReceiver;
import com.talnero.common.upload.KeepUploadManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShareItStats {
    public static AtomicBoolean hasInitFlurry = new AtomicBoolean(false);
    private static final String TAG = "ShareItStats";
    private static final String KEY_FLURRY_API_KEY = "flurry.sdk.API_KEY";

    private static String getFlurryApiKey(Application pOwner) {
        String packageName = pOwner.getPackageName();
        try {
            // Reads the key from the application's manifest meta-data; any failure, including
            // absent meta-data, ends in the null return below.
            return pOwner.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(KEY_FLURRY_API_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean hasClazz(String className) {
        try {
            // Makes Flurry optional: when the library is not on the classpath, initFlurry skips it
            // instead of failing.
            Class.forName(className);
            return true;
        } catch (Throwable throwable) {
            Logger.d(TAG, "#hasClazz hasNo = " + className);
            return false;
        }
    }

    private static void initDogReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter("3b4659df5e461c5e625a2c19a9797afc");
            context.registerReceiver(new DogReceiver(context), intentFilter);
        } catch (Exception e) {
        }
    }

    private static void initFlurry(Application pApplication) {
        if (!hasInitFlurry.get()) {
            try {
                if (hasClazz("com.flurry.android.FlurryAgent")) {
                    String apiKey = getFlurryApiKey(pApplication);
                    if (TextUtils.isEmpty(apiKey)) {
                        if (Logger.isDebugging()) {
                            // This exception is caught by the Throwable handler below and logged,
                            // so init continues. hasInitFlurry stays false either way, which lets
                            // a later call retry.
                            throw new IllegalArgumentException("API key not specified, check <meta-data flurry.sdk.API_KEY> in manifest");
                        }
                        return;
                    }
                    new FlurryAgent.Builder()
                            .withCaptureUncaughtExceptions(true)
                            .withLogEnabled(true)
                            .build(pApplication, apiKey);
                    // Set only after build returns without throwing.
                    hasInitFlurry.set(true);
                }
            } catch (Throwable th) {
                Logger.e(TAG, "#flurry initialize throwable = " + th);
            }
        }
    }

    private static void setUnitSdkVersionName(String sdkVerName) {
        BeylaCollector.setUnitSdkVerName(sdkVerName);
    }

    public static void init(Application application, Class setting, String sdkVerName) {
        initDogReceiver(application);
        setUnitSdkVersionName(sdkVerName);
        GameStatisticsSetting.init(application, setting);
        KeepUploadManager.registerAllReceiver(application);
        // Flurry setup comes last and catches its own errors, so it cannot undo the steps above.
        initFlurry(application);
        Logger.d(TAG, "Game sdk init success!");
    }
}
