/*
 * Sets up the IronSource SDK once per process and feeds it activity pause and resume events.
 * initialize posts a task through TaskHelper that picks a user id from the advertiser id and
 * passes it to initIronSource, which sets the id, tries to start the SDK and registers lifecycle
 * callbacks. Starting the SDK in initializeIronSource needs a top activity and a non-empty app
 * key, so it is tried again on every activity creation and resume; once it gets past both checks,
 * hasInit stops further attempts. parseISError turns SDK errors into AdException codes.
 */
package com.talnero.ads.loader.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSourceInitializer;

public class IronSourceHelper {
    public static final String TAG = "IronSourceHelper";
    public static final String FALLBACK_USER_ID = "userId";
    public static IronSourceHelper INSTANCE = null;
    /**
     * Set only after a top activity and a non-empty app key were found, so a failed attempt leaves
     * it false and the next lifecycle event tries again.
     */
    public static AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * Starts true and is flipped to false by the first initialize call; every later call sees
     * false and returns without posting work.
     */
    public static AtomicBoolean IS_FIRST_INIT = new AtomicBoolean(true);

    /**
     * Lazily creates the shared instance under the class lock, checking twice so that only the
     * first caller builds it.
     */
    public static IronSourceHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (IronSourceHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IronSourceHelper();
                }
            }
        }

        return INSTANCE;
    }

    public static void initIronSource(Application application, String userId) {
        // The user id is set before the SDK is started, so it is already in place when start-up
        // runs.
        IronSource.setUserId(userId);
        // This may return without starting the SDK if no activity is on top yet; the callbacks
        // registered below try again.
        initializeIronSource();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // Only the activity class held in ActivityHolder passes pause and resume on to the
                // SDK; every other activity is only logged.
                if (activity.getClass() == ActivityHolder.trackedActivityClass) {
                    IronSource.onPause(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                // Start-up is tried again here because the key lookup needs a top activity, which
                // may only exist once an activity has resumed.
                initializeIronSource();
                if (activity.getClass() == ActivityHolder.trackedActivityClass) {
                    IronSource.onResume(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d(TAG, "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                /**
                 * init first
                 */
                initializeIronSource();
                Logger.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
            }
        });
    }

    public static void initialize(Application application) {
        // compareAndSet lets exactly one caller through: the first call swaps true for false and
        // goes on, and any later call fails the swap and returns.
        if (IS_FIRST_INIT != null && !IS_FIRST_INIT.compareAndSet(true, false)) {
            return;
        } else {
            TaskHelper.exec(new TaskHelper.RunnableWithName() {
                @Override
                public void execute() {
                    // An empty or null advertiser id is replaced by the fixed FALLBACK_USER_ID, so
                    // initIronSource always gets a non-empty id.
                    String advertiserId = IronSource.getAdvertiserId(application);
                    if (TextUtils.isEmpty(advertiserId)) {
                        advertiserId = FALLBACK_USER_ID;
                    }
                    initIronSource(application, advertiserId);
                }
            });
        }
    }

    public static void initializeIronSource() {
        // With no top activity, or with an empty key below, this returns and leaves hasInit false,
        // so a later call can try again.
        if (!hasInit.get() && ActivityHolder.getTopActivity() != null) {
            String appkey = AdSourceInitializer.getAppKey(ActivityHolder.getTopActivity(), "IronSource");
            Logger.d(TAG, "initializeIronSource appKey = " + appkey);
            if (TextUtils.isEmpty(appkey)) {
                return;
            }
            // Set before the SDK calls, so any call that checks hasInit after this point skips
            // start-up.
            hasInit.set(true);
            Logger.d(TAG, "initializeIronSource");
            // Interstitial and rewarded video start in demand-only mode and banner through the
            // regular init, both with the same key.
            IronSource.initISDemandOnly(ActivityHolder.getTopActivity(), appkey, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
            IronSource.init(ActivityHolder.getTopActivity(), appkey, IronSource.AD_UNIT.BANNER);
            // Consent is pushed right after start-up from the current AdConfig value;
            // notifyConsentStates can be called again later with a new value.
            notifyConsentStates(AdConfig.getInstance().canCollectData());
        }
    }

    public static void notifyConsentStates(boolean canCollectData) {
        IronSource.setConsent(canCollectData);
    }

    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
        IronSource.setAdaptersDebug(true);
    }

    // Maps IronSource error codes to the ad framework's error codes
    public static AdException parseISError(IronSourceError isError) {
        // Any error code not listed keeps the default of 1. For example, error code 607 falls into
        // the second group and gives AdException(9008), while an unlisted code such as 999 gives
        // AdException(1).
        int code = 1;
        switch (isError.getErrorCode()) {
            case 508:
            case 1032:
                code = 9011;
                break;
            case 1025:
            case 1052:
            case 1055:
            case 607:
            case 608:
            case 609:
                code = 9008;
                break;
            case 1020:
            case 1021:
                code = 1003;
                break;
            case 605:
            case 606:
                code = 1001;
                break;

        }
        return new AdException(code);
    }
}
