package shareit.ad.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talnero.ads.loader.helper.BannerAdHelper;
import com.talnero.ads.loader.helper.FullScreenAdHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shareit.ad.cloud.CloudManager;

/**
 * The ad SDK's view of the host: the top activity, the state of the host's main activity
 * (mainActivityState 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed) and
 * whether the SDK has started.
 */
public class ActivityHolder {
    public static final String TAG = "AD.ActivityHolder";

    public static volatile Activity activity;
    public static Application application;
    /** The host's main activity: the launcher activity, else the first one created. */
    public static Class<?> trackedActivityClass;
    /**
     * Written only for activities of trackedActivityClass; other activities leave it unchanged.
     */
    public static volatile int mainActivityState;
    /** Whether resuming the main activity preloads the configured full-screen units. */
    public static boolean autoLoadOnResume = false;
    public static boolean isInstallFromGp;
    public static volatile boolean initialized;
    public static volatile boolean activityInitDone;
    /** Layer ids asked for that have no layer config. */
    public static final Set<String> missingLayers = ConcurrentHashMap.newKeySet();

    public static Activity getTopActivity() {
        return activity;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void record(String layerId) {
        // add answers false for an id already recorded, so each missing layer is logged once.
        if (missingLayers.add(layerId)) {
            Logger.w(TAG, "#record no layer config for " + layerId);
        }
    }

    /**
     * The ad server was switched: the config is fetched again from the new one.
     */
    public static void notifyChanged(Activity newActivity, final boolean force) {
        if (newActivity != null) {
            activity = newActivity;
        }
        // Before start() there is no application to sync with, so only the activity is kept.
        if (application == null) {
            return;
        }
        TaskHelper.exec(new TaskHelper.RunnableWithName("AD.ServerChanged") {
            @Override
            public void execute() {
                CloudManager.getInstance().syncInternal(application, "server_changed", force);
            }
        });
    }

    public static void start(Application app) {
        application = app;
        isInstallFromGp = PackageUtils.isInstallFromGP(app, app.getPackageName());
        // Null when the package has no launcher intent or its class cannot be loaded; the first
        // created activity is then tracked instead.
        trackedActivityClass = findLauncherClass(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                if (trackedActivityClass == null) {
                    trackedActivityClass = a.getClass();
                }
                activity = a;
                setMainState(a, 1);
            }

            @Override
            public void onActivityStarted(Activity a) {
                setMainState(a, 2);
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
                // Only the tracked class's resume runs the one-time init, the full-screen autoload
                // and the banner refresh.
                if (setMainState(a, 3)) {
                    initByActivityOnce(a);
                    FullScreenAdHelper.loadAutoAllTypes("resume");
                    BannerAdHelper.refreshBannerAd();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                setMainState(a, 4);
            }

            @Override
            public void onActivityStopped(Activity a) {
                setMainState(a, 5);
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                setMainState(a, 6);
                // Cleared only when the destroyed activity is still the top one, since a newer one
                // may already have replaced it.
                if (activity == a) {
                    activity = null;
                }
            }
        });
    }

    public static boolean setMainState(Activity a, int state) {
        // Exact class match: a subclass of the tracked activity never matches, and while no class
        // is tracked nothing matches.
        if (a.getClass() != trackedActivityClass) {
            return false;
        }
        mainActivityState = state;
        return true;
    }

    /**
     * Once the SDK has started and the host has an activity (main thread): networks that need an
     * activity are started, and the first banner unit is preloaded.
     */
    public static void initByActivityOnce(final Activity a) {
        // Before the SDK has started this does nothing, and the next resume of the main activity
        // tries again.
        if (!initialized || a == null || activityInitDone) {
            return;
        }
        // Set before any work starts, so later resumes return at the check above.
        activityInitDone = true;
        BannerAdHelper.preloadBannerSdkInitialized();
        TaskHelper.exec(new TaskHelper.RunnableWithName("AD.InitByActivity") {
            @Override
            public void execute() {
                // Handed to TaskHelper; the banner preload above runs on the caller's thread.
                AdSourceInitializer.initByActivity(a);
            }
        });
    }

    public static Class<?> findLauncherClass(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null && intent.getComponent() != null) {
                // Loading the class can throw; any failure is logged and gives null.
                return Class.forName(intent.getComponent().getClassName());
            }
        } catch (Exception e) {
            Logger.w(TAG, "#findLauncherClass e = " + e);
        }
        return null;
    }
}
