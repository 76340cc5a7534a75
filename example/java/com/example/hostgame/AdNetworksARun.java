package com.example.hostgame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.admediation.R;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.config.AdViewProvider;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSource;
import shareit.ad.manager.AdWrapperCache;

/**
 * The host gets ads of Facebook Audience Network (AD8), AdMob (AD10) and Unity Ads (AD6) through
 * the public ad API; the stub server's ad config names one network per unit (fb_*, admob_*,
 * unity_banner); a Unity Ads banner is preloaded, shown, then replaced by a Facebook banner. Prints the game's callbacks and what the networks' loaders logged.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksARun {
    private static final String PART = "ad-networks-a";
    /** Log tags of the loaders and helpers of these networks. */
    private static final String[] TAGS = {"AD.Loader.FbItl", "AD.Loader.Facebook", "AD.Loader.FbBanner", "AD.Loader.FBNBanner",
            "AD.Loader.FbRwd", "AD.Loader.AdMobItl", "AD.Loader.UnityAdsBanner", "UnityAdsHelper", "BannerAdHelper"};

    /**
     * Units whose load handed over an ad, by unit id. Never cleared, so each unit is loaded at
     * most once per run.
     */
    private final Map<String, AdWrapper> loaded = new HashMap<>();
    /**
     * Units whose load failed or whose show ended. A wait on a unit already in here returns at
     * once, so a unit must not be reused.
     */
    private final Set<String> ended = new HashSet<>();
    /**
     * Index into ShadowLog.getLogs() of the first entry not yet printed. logged and printLogs look
     * only from here on.
     */
    private int logsSeen;

    @Test
    public void adNetworksRun() throws Exception {
        HostGameActivity activity = HostAds.start();
        HostRuntime.waitFor(() -> ActivityHolder.isInitialized() && CloudConfig.hasGameAdConfig());
        for (AdSource source : new AdSource[]{AdSource.FACEBOOK, AdSource.ADMOB, AdSource.UNITYADS})
            HostRuntime.print(PART, "network " + source.name + " supported=" + source.supported + " initialized=" + source.initialized);
        // Starts past the startup logs, so the first printLogs shows only what the ad units below
        // logged.
        logsSeen = ShadowLog.getLogs().size();

        // AD8 Facebook Audience Network: interstitial, rewarded, banner, native, native banner
        loadAndShow("fb_itl", false);
        loadAndShow("fb_rwd", true);
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, new FrameLayout.LayoutParams(-1, 200));
        for (String unit : new String[]{"fb_banner", "fb_native", "fb_nbanner"}) {
            BannerAd.showBanner(unit, container);
            // A banner counts as up once the container got a child or a loader logged onAdLoaded
            // since the last print.
            HostRuntime.waitFor(() -> container.getChildCount() > 0 || logged("onAdLoaded"));
            HostRuntime.idle(200);
            HostRuntime.print(PART, "banner " + unit + " in game container: " + describe(container));
            printLogs();
            // Hidden before the next unit, so each banner is seen in the container alone.
            BannerAd.hiddenBannerAd();
            HostRuntime.idle(100);
        }

        // AD10 AdMob interstitial, and a unit whose AdMob entry has no ad unit id
        loadAndShow("admob_itl", false);
        InterstitialAd.loadAd("admob_no_unit", loadListener());
        // Only ended is waited for, since this unit is not expected to hand over an ad.
        HostRuntime.waitFor(() -> ended.contains("admob_no_unit"));
        printLogs();

        // AD6 Unity Ads banner preloaded, then shown at the bottom of the activity
        BannerAd.preloadBannerAd("unity_banner");
        HostRuntime.waitFor(() -> logged("onUnityBannerLoaded"));
        // get(0) throws if the preload cached nothing under this key. The cast to AdViewProvider
        // reaches the ad's view.
        View preloaded = ((AdViewProvider) AdWrapperCache.cachedAds.get("ad:layer_unity_banner").get(0).getAd()).getView();
        HostRuntime.print(PART, "banner unity_banner preloaded: " + preloaded.getClass().getName() + "@" + Integer.toHexString(preloaded.hashCode()));
        BannerAd.showBanner("unity_banner", activity, BannerAd.BOTTOM);
        HostRuntime.waitFor(() -> logged("onUnityBannerShow"));
        ViewGroup slot = activity.findViewById(R.id.banner_view);
        // Identity check: true only if showBanner reused the very view the preload built.
        HostRuntime.print(PART, "banner unity_banner in activity: " + describe(slot) + ", the preloaded view: " + (slot.getChildAt(0) == preloaded));
        printLogs();
        // another network's banner takes the slot: the Unity Ads banners are destroyed (UnityBanners.destroy)
        BannerAd.showBanner("fb_banner", activity, BannerAd.BOTTOM);
        // The wait ends on the Unity Ads banner's unload log, not on the new banner appearing.
        HostRuntime.waitFor(() -> logged("onUnityBannerUnloaded"));
        HostRuntime.print(PART, "banner fb_banner in activity: " + describe(slot));
        printLogs();
        BannerAd.hiddenBannerAd();
        HostRuntime.idle(100);
        HostRuntime.print(PART, "banner slot after hide: " + describe(slot));
        printLogs();
    }

    /** Loads the unit for show, then shows the ad the load handed over. */
    private void loadAndShow(final String unit, boolean rewarded) throws InterruptedException {
        HostAds.load(unit, rewarded, loadListener());
        // Ends on either outcome. After a failed load the unit is in ended and the show below is
        // skipped.
        HostRuntime.waitFor(() -> loaded.containsKey(unit) || ended.contains(unit));
        printLogs();
        AdWrapper wrapper = loaded.get(unit);
        if (wrapper == null)
            return;
        // The show listener adds the unit to ended when the show ends, which is what the next wait
        // looks for.
        HostAds.show(wrapper, rewarded, HostAds.showListener(PART, ended::add));
        HostRuntime.waitFor(() -> ended.contains(unit));
        printLogs();
    }

    private IAdLoadListener loadListener() {
        // A null wrapper reports a failed load. Counting it as ended lets loadAndShow's wait end.
        return HostAds.loadListener(PART, true, (unitId, adWrapper) -> {
            if (adWrapper != null)
                loaded.put(unitId, adWrapper);
            else
                ended.add(unitId);
        });
    }

    /** True when one of the networks' loaders logged text since the last printLogs. */
    private boolean logged(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Scans only entries after logsSeen, so text logged before the last printLogs does not
        // count.
        for (int i = logsSeen; i < logs.size(); i++)
            if (isOurs(logs.get(i)) && logs.get(i).msg.contains(text))
                return true;
        return false;
    }

    /** Prints what the networks' loaders and helpers logged since the last call. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsSeen; i < logs.size(); i++) {
            if (isOurs(logs.get(i)))
                HostRuntime.print(PART, "  log " + logs.get(i).tag + ": " + logs.get(i).msg);
        }
        // Moves past every entry, including those of other tags, which are never printed.
        logsSeen = logs.size();
    }

    private static boolean isOurs(ShadowLog.LogItem item) {
        // Exact tag match against TAGS.
        for (String tag : TAGS)
            if (tag.equals(item.tag))
                return true;
        return false;
    }

    private static String describe(ViewGroup group) {
        return HostAds.describe(group, child -> child.getClass().getName());
    }
}
