/*
 * Starts the MoPub SDK and keeps its consent state in line with AdConfig. Every start path ends in
 * the synchronized three-argument initialize. That method builds an SdkConfiguration and adds the
 * Facebook and Google adapter configurations only when their classes can be loaded. When the SDK
 * reports that it has finished, it grants or revokes consent before calling the caller's listener.
 * initializeRewardedVideo skips all this when an earlier call with an Activity already ran and the
 * SDK reports itself initialized. notifyMopubSDK either starts the SDK or, if it is already
 * running, applies consent directly.
 */
package com.talnero.ads.loader.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.config.AdConfig;

public class MopubHelper {
    public static final String TAG = "AD.MopubHelper";
    /**
     * True only when the last initializeRewardedVideo call that reached initialization passed an
     * Activity; only then can a later call take the early return.
     */
    public static volatile AtomicBoolean hasInitializeRewardedVideo = new AtomicBoolean(false);
    /**
     * Assigned from the context given to initializeRewardedVideo; stays null until that method
     * gets past its early return.
     */
    public static Context applicationContext;
    public static volatile MopubHelper mInstance;
    public static String UNITID_MOPUB_INIT = "935ae681069e4bca9761c0c4176d5ff8";


    public static void doConsent(boolean canCollectData) {
        PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
        // Returns without changing consent when the SDK hands back no personal info manager.
        if (null == mPersonalInfoManager) {
            return;
        }
        if (canCollectData) {
            mPersonalInfoManager.grantConsent();
        } else {
            mPersonalInfoManager.revokeConsent();
        }
    }

    public static MopubHelper getInstance() {
        if (mInstance == null) {
            synchronized (MopubHelper.class) {
                if (mInstance == null) {
                    mInstance = new MopubHelper();
                }
            }
        }
        return mInstance;
    }


    public Context getApplicationContext() {
        return applicationContext;
    }

    public static void initialize(Application application) {
        initialize(application, null);
    }

    /**
     * Probes the classpath by name; any Throwable, linkage errors included, counts as absent and
     * is logged.
     */
    public static boolean hasClazz(String className) {
        boolean found;
        try {
            Class.forName(className);
            found = true;
        } catch (Throwable throwable) {
            found = false;
            Logger.d(TAG, "#hasClazz hasNo = " + className);
        }
        return found;
    }


    public static void initializeRewardedVideo(Context context, final SdkInitializationListener sdkInitializationListener) {
        boolean isActContext = context instanceof Activity;
        Logger.d(TAG, "#initializeRewardedVideo hasInitializeRewardedVideo = %s ; isAct = %s",
                hasInitializeRewardedVideo, isActContext);
        // When both hold, the listener is called at once on the current thread and no new start-up
        // is requested.
        if (hasInitializeRewardedVideo.get() && MoPub.isSdkInitialized()) {
            if (sdkInitializationListener != null) {
                sdkInitializationListener.onInitializationFinished();
            }
            return;
        }
        applicationContext = context.getApplicationContext();
        // Records whether this call used an Activity; with an application context the flag stays
        // false, so the next call starts the SDK again.
        hasInitializeRewardedVideo.set(isActContext);
        initialize(context, UNITID_MOPUB_INIT, sdkInitializationListener);
    }

    public static void initialize(Context context, final SdkInitializationListener sdkInitializationListener) {
        initialize(context, UNITID_MOPUB_INIT, sdkInitializationListener);
    }

    /**
     * Synchronized on the class, so concurrent starts build and submit their configurations one at
     * a time. If building or submitting throws, the Throwable is logged and the listener is not
     * called.
     */
    public static synchronized void initialize(Context context, String adUnitId,
                                               final SdkInitializationListener sdkInitializationListener) {
        boolean isActContext = context instanceof Activity;
        Logger.d(TAG, "#initialize isActContext = " + isActContext);
        try {
            // This one empty map is passed to both adapter entries below.
            HashMap<String, String> networkConfig = new HashMap<>();
            SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId)
                    .withLogLevel(Logger.isDebugging() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE)
                    .withLegitimateInterestAllowed(true);
            String facebookAdapterClass = "com.mopub.mobileads.FacebookAdapterConfiguration";
            if (hasClazz(facebookAdapterClass)) {
                builder.withMediatedNetworkConfiguration(facebookAdapterClass, networkConfig);
            }
            String googleAdapterClass = "com.mopub.mobileads.GooglePlayServicesAdapterConfiguration";
            if (hasClazz(googleAdapterClass)) {
                builder.withMediatedNetworkConfiguration(googleAdapterClass, networkConfig);
            }

            SdkConfiguration configuration = builder.build();
            MoPub.initializeSdk(context, configuration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // Consent is read when start-up completes, so a change made while start-up was
                    // pending is still applied.
                    boolean canCollectData = AdConfig.getInstance().canCollectData();
                    doConsent(canCollectData);
                    if (sdkInitializationListener != null) {
                        sdkInitializationListener.onInitializationFinished();
                    }
                }
            });
        } catch (Throwable throwable) {
            Logger.e(TAG, "#initialize throwable = " + throwable);
        }
    }

    public void notifyMopubSDK(boolean canCollectData) {
        try {
            if (!MoPub.isSdkInitialized()) {
                // Here the passed value is not used; the completion callback in initialize reads
                // consent from AdConfig instead.
                initialize(ObjectStore.getContext(), null);
            } else {
                doConsent(canCollectData);
            }
        } catch (Throwable ignore) {
        }
    }

    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
    }
}
