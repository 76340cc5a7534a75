package com.talnero.ads.openapi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud.CloudManager;
import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdShellReceiver;
import shareit.ad.init.AdSourceInitializer;

/**
 * The ad SDK's start. The game calls init once, from its Application or first activity; the
 * InterstitialAd, RewardedAd and BannerAd calls work once the SDK has started.
 */
public class ShareItAd {
    public static final String TAG = "AD.ShareItAd";

    /**
     * What the game tells the ad config server about its user.
     */
    public interface AdSettings {
        String getUserId();

        String getChannel();
    }

    public static AdSettings sAdSettings;

    public static AdSettings getShareItAdSettings() {
        return sAdSettings;
    }

    /**
     * Tracks the host's activities, registers the debug switches, reads the stored ad config (or
     * the default_layer asset while none is stored), starts the network SDKs and syncs the config
     * from the ad config server. settings may be null.
     */
    public static synchronized void init(final Application application, AdSettings settings) {
        // Any call after ActivityHolder.application is set returns without work; synchronized
        // keeps two concurrent calls from both passing this check.
        if (ActivityHolder.application != null) {
            return;
        }
        // May be null; getShareItAdSettings then returns null too.
        sAdSettings = settings;
        ActivityHolder.start(application);
        AdShellReceiver receiver = new AdShellReceiver(application);
        IntentFilter filter = new IntentFilter("3b4659df5e461c5e625a2c19a9797afc");
        // From API 33 a runtime receiver states whether it is exported, and apps targeting 34 or
        // later throw without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
        CloudManager.getInstance().init(application);
        // The config reads and network starts run in the TaskHelper task, off the caller's thread.
        TaskHelper.exec(new TaskHelper.Task() {
            @Override
            public void execute() {
                CloudConfig.init(application);
                // Fills the unit cache from the stored or default config before the sources start.
                fillUnitCache();
                if (DebugSetting.isDebugModeForAd()) {
                    AdSourceInitializer.initDebugSettings(application);
                }
                AdSourceInitializer.initSources(application);
                // Set only after the sources have started, so ad calls made earlier see the SDK as
                // not ready.
                ActivityHolder.initialized = true;
                Logger.d(TAG, "#init ad sdk started");
                // When the sync reports true the cache is refilled from the new config.
                if (CloudManager.getInstance().sync(application, "app_init")) {
                    fillUnitCache();
                }
            }

            @Override
            public void callback(Exception e) {
                // Runs after execute, with the current top activity.
                ActivityHolder.initByActivityOnce(ActivityHolder.getTopActivity());
            }
        });
    }

    /**
     * AdConfig's unit ids by ad type, from the current layer config.
     */
    public static void fillUnitCache() {
        // Readers that lock AdConfig.cache never see it empty between clear and putAll.
        synchronized (AdConfig.cache) {
            AdConfig.cache.clear();
            AdConfig.cache.putAll(CloudConfig.getPosIdsByAdType());
        }
        // Reset on every refill, along with the unit ids.
        AdConfig.getInstance().disabledTypes = null;
        Logger.d(TAG, "#fillUnitCache " + AdConfig.cache);
    }
}
