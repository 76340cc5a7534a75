package shareit.ad.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.loader.AdAppInfo;
import shareit.ad.loader.AdLogger;
import shareit.ad.cloud.CloudConfig;

/**
 * Initializes each AdSource through its static initialize method, found by reflection, and waits
 * at most three seconds for the results.
 */
public class AdSourceInitializer {

    public static AtomicBoolean initStarted = new AtomicBoolean(false);
    public static AtomicBoolean appLovinInitFinished = new AtomicBoolean(false);
    public static AtomicBoolean audienceNetworkInitStarted = new AtomicBoolean(false);
    public static AtomicBoolean initFinished = new AtomicBoolean(false);

    public static boolean skipChannel = false;
    // "NUL" marks that the AdMob application id has not been read from the manifest yet
    public static String adMobAppId = "NUL";

    public static void initSources(Application application) {
        // Each source counts down exactly once: either in the unsupported branch or in its UI
        // task.
        CountDownLatch countDownLatch = new CountDownLatch(AdSource.values().length);
        Logger.w("AD.InitHelper", "#sourceInit isInstallFromGP = " + ActivityHolder.isInstallFromGp);

        for (final AdSource source : AdSource.values()) {
            boolean necessaryClazzExit = isClassesAvailable(source.requiredClasses);
            source.setSupported(necessaryClazzExit);

            if (!necessaryClazzExit) {
                AdLogger.logError("AD.InitHelper", String.format("%s is Not Support ,isNecessaryClazzExit = %s",
                        source.name, necessaryClazzExit));
                source.initialized = false;
                countDownLatch.countDown();
                continue;
            }

            AdLogger.logDebug("AD.InitHelper", source.name + " is initializing");
            // This is set before the async init so that a failure inside the task can clear it
            // before the result is reported.
            source.initialized = true;
            initSourceApp(application, source, countDownLatch);
        }

        try {
            // The await result is ignored. After three seconds this returns even if some tasks
            // have not run yet.
            countDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e("AD.InitHelper", "#sourceInit countDownLatch e =" + e);
        }
        Logger.d("AD.InitHelper", "#sourceInit application Finished");
    }

    public static void initDebugSettings(Context context) {
        CountDownLatch countDownLatch = new CountDownLatch(AdSource.values().length);

        for (AdSource source : AdSource.values()) {
            boolean necessaryClazzExit = isClassesAvailable(source.requiredClasses);
            if (!necessaryClazzExit) {
                Logger.w("AD.InitHelper", "sourceDebugSetting "+source.name+" is not Support");
                source.initialized = false;
                countDownLatch.countDown();
                continue;
            }

            Logger.d("AD.InitHelper", source.name + " is initializing");
            invokeDebugSetting(context, source, countDownLatch);
        }

        try {
            countDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.d("AD.InitHelper", "#sourceDebugSetting countDownLatch e =" + e);
        }
        Logger.d("AD.InitHelper", "#sourceDebugSetting Finished");
    }

    public static void initByActivity(Activity activity) {
        // Every source counts down once, including those that do not wait for an activity.
        final CountDownLatch countDownLatch = new CountDownLatch(AdSource.values().length);

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {

                for (AdSource source : AdSource.values()) {
                    // This does not check whether the source is supported. A missing class is
                    // caught and clears initialized.
                    if (source.waitForActivity) {
                        try {
                            Class<?> aClass = Class.forName(source.className);
                            Method initialize = aClass.getMethod("initialize", Activity.class);
                            initialize.invoke(null, activity);
                            Logger.d("AD.InitHelper", source.name + " initialize succeed by activity");
                        } catch (Exception e1) {
                            Logger.e("AD.InitHelper", source.name + " initialize error by activity " + e1);
                            source.initialized = false;
                        }
                    }
                    countDownLatch.countDown();
                }
            }
        });

        try {
            countDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e("AD.InitHelper", "#sourceInit countDownLatch e =" + e);
        }
        Logger.d("AD.InitHelper", "#sourceInit activity Finished");
    }

    public static String getAppKey(Context context, String sourceKey) {
        if (TextUtils.isEmpty(sourceKey)) {
            Logger.d("AD.InitHelper", "#getAdSourceAppKey sourceKey = " + sourceKey + " return empty ");
            return "";
        }

        // These keys come from the cloud config, AdMob's from manifest metadata, and any other key
        // gives "".
        switch (sourceKey) {
            case "Mopub":
            case "AppLovin":
            case "Vungle":
            case "Fb":
            case "UnityAds":
            case "IronSource":
            case "Fyber":
            case "AdColony": {
                String appKeyFromConfig = CloudConfig.getAppKey(sourceKey);
                Logger.d("AD.InitHelper", "#getAdSourceAppKey sourceKey = " + sourceKey + "; appKeyFromConfig = " + appKeyFromConfig);
                return appKeyFromConfig.trim();
            }
            case "AdMob": {
                String adMobAppId = getAdMobAppId(context);

                Logger.d("AD.InitHelper", "#getAdSourceAppKey  sourceKey = " + sourceKey + "; From metadata = " + adMobAppId);
                return adMobAppId.trim();
            }
            default: {
                Logger.d("AD.InitHelper", "#getAdSourceAppKey sourceKey = " + sourceKey + " return empty ");
                return "";
            }
        }
    }

    public static void initSourceApp(final Application application, final AdSource source,
                                      final CountDownLatch countDownLatch) {
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                try {
                    // Sources that wait for an activity are reported as initialized here. Their
                    // real init happens in initByActivity, which may clear the flag afterwards.
                    if (!source.waitForActivity) {
                        Class<?> aClass = Class.forName(source.className);
                        Method initialize = aClass.getMethod("initialize", Application.class);
                        initialize.invoke(null, application);
                        Logger.d("AD.InitHelper", source.name + " initialize succeed");
                    } else {
                        Logger.d("AD.InitHelper", source.name + " initialize wait activity");
                    }
                } catch (Exception e1) {
                    Logger.e("AD.InitHelper", source.name + " initialize error " + e1);
                    source.initialized = false;
                }

                // Reported on both success and failure, before the count down.
                source.report(source.initialized);
                countDownLatch.countDown();
            }
        });
    }

    public static void invokeDebugSetting(final Context context, final AdSource source,
                                           final CountDownLatch countDownLatch) {
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                try {
                    Class<?> aClass = Class.forName(source.className);
                    Method initialize = aClass.getMethod("setTestingMode", Context.class);
                    initialize.invoke(null, context);
                    Logger.d("AD.InitHelper", source.name + " invokeDebugSettingMethod succeed");
                } catch (Exception e1) {
                    // A debug setting failure leaves initialized unchanged.
                    Logger.e("AD.InitHelper", source.name + " invokeDebugSettingMethod error " + e1);
                }
                countDownLatch.countDown();
            }
        });
    }

    /**
     * Empty names are skipped, so no names gives true. Throwable is caught so linkage errors also
     * count as unavailable, and one missing class fails the whole set.
     */
    public static boolean isClassesAvailable(String... clsName) {
        boolean result = true;
        try {
            for (String s : clsName) {
                if (!TextUtils.isEmpty(s)) {
                    Class.forName(s);
                }
            }
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    public static String getAdMobAppId(Context context) {
        // Metadata is read lazily while the value is still the "NUL" marker. The lock is an
        // interned literal, so every caller shares it.
        if ("NUL".equals(adMobAppId)) {
            synchronized ("com.google.android.gms.ads.APPLICATION_ID") {
                adMobAppId = AdAppInfo.readMetaData(context, "com.google.android.gms.ads.APPLICATION_ID");
            }
        }
        return adMobAppId;
    }
}
