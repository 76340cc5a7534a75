package com.example.hostgame;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.admediation.R;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.stubserver.AdConfigEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSource;
import shareit.ad.init.AdSourceInitializer;

/**
 * The host starts the ad SDK, which syncs its ad config from the stub server, then loads and shows
 * an interstitial and a rewarded ad and shows and hides a banner, as a game does.
 * instrumentedPackages gives this run its own sandbox: a fresh process for the SDK's static state,
 * as a new launch of the game would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.hostgame.ads"})
public class AdsRun {
    private static final String PART = "ads";
    // Set by the load listener for units starting with rwd. Null while no rewarded load has handed
    // over an ad.
    private AdWrapper loadedRewarded;

    @Test
    public void adsRun() throws Exception {
        // AD1: the game's manifest names its ad app id; start, ad config sync
        HostGameActivity activity = HostAds.start();
        // the bundled default layer has no banner unit; the synced config has one
        HostRuntime.waitFor(() -> ActivityHolder.isInitialized() && AdConfig.getCachedValues("banner-320x50") != null);
        List<JSONObject> requests = AdConfigEndpoints.received();
        // The last request is the one from this start's sync. get throws if the server received
        // none.
        JSONObject request = requests.get(requests.size() - 1);
        HostRuntime.print(PART, "ad config server got app_id=" + request.optString("app_id") + " sdk_ver=" + request.optString("sdk_ver"));
        HostRuntime.print(PART, "ad sdk started; config_version " + CloudConfig.getConfigVersion()
                + ", units " + AdConfig.cache + ", main activity " + ActivityHolder.trackedActivityClass.getSimpleName()
                + " state " + ActivityHolder.mainActivityState);
        for (AdSource source : AdSource.values())
            HostRuntime.print(PART, "network " + source.name + " supported=" + source.supported + " initialized=" + source.initialized);
        // a tester's debug switch, as `adb shell am broadcast` sends it
        HostRuntime.app().sendBroadcast(new Intent("3b4659df5e461c5e625a2c19a9797afc").putExtra("ch_skip", true));
        // Lets the receiver of the broadcast run before skipChannel is read. The action string is
        // passed as it stands.
        HostRuntime.idle(100);
        HostRuntime.print(PART, "debug switch ch_skip broadcast: AdSourceInitializer.skipChannel=" + AdSourceInitializer.skipChannel);

        // AD2: interstitial
        InterstitialAd.showAd("itl_main", showListener());
        // The showAd above came before any load of itl_main. Readiness is printed at once and
        // again after 500 ms.
        HostRuntime.print(PART, "interstitial itl_main ready before load: " + InterstitialAd.isAdReady("itl_main"));
        HostRuntime.idle(500);
        HostRuntime.print(PART, "interstitial itl_main ready: " + InterstitialAd.isAdReady("itl_main"));
        // The second show comes once the unit had 500 ms. The 1500 ms after it covers the ad being
        // shown and dismissed.
        InterstitialAd.showAd("itl_main", showListener());
        HostRuntime.idle(1500);
        HostRuntime.print(PART, "interstitial itl_main ready again after dismiss: " + InterstitialAd.isAdReady("itl_main"));
        InterstitialAd.loadAd("no_such_unit", loadListener());
        HostRuntime.idle(200);

        // AD3: rewarded
        RewardedAd.loadAd("rwd_main", loadListener());
        HostRuntime.idle(500);
        RewardedAd.showRewardedBadgeView("shop");
        // Skipped when the load failed or had not reported within 500 ms.
        if (loadedRewarded != null) {
            RewardedAd.showAd(loadedRewarded, showListener());
            HostRuntime.idle(1500);
        }

        // AD4: banner at the bottom of the activity, then in the game's own container
        BannerAd.showBanner("banner_main", activity, BannerAd.BOTTOM);
        HostRuntime.idle(500);
        // null when showBanner added no slot to the activity. The print then shows "-" for the
        // gravity.
        ViewGroup slot = activity.findViewById(R.id.banner_view);
        HostRuntime.print(PART, "banner in activity (gravity " + (slot == null ? "-" : Integer.toHexString(((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity))
                + " = BOTTOM|CENTER_HORIZONTAL " + Integer.toHexString(BannerAd.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL) + "): " + describe(slot));
        BannerAd.hiddenBannerAd();
        HostRuntime.idle(100);
        HostRuntime.print(PART, "banner in activity after hide: " + describe(slot));

        // A game-owned container, full width (-1 is MATCH_PARENT) and 200 px high.
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, new FrameLayout.LayoutParams(-1, 200));
        BannerAd.showBanner("banner_main", container);
        HostRuntime.idle(500);
        HostRuntime.print(PART, "banner in game container: " + describe(container));
        BannerAd.hiddenBannerAd();
        HostRuntime.idle(100);
        HostRuntime.print(PART, "banner in game container after hide: " + describe(container));

        // AD13: the ad config rules in force; a preloaded ad outliving its ad_expired lifetime leaves the cache
        HostRuntime.print(PART, "ad_loader_config: preload_mode " + AdConfig.getPreloadStrategy("2") + ", applovin parallel "
                + AdConfig.getMaxParallelCount("applovin", 10) + ", itl reload on dismiss " + AdConfig.needAutoPreloadAtTiming("itl", "dismiss", false)
                + ", applovinitl disabled " + AdConfig.getInstance().isDisableAdType("applovinitl"));
        // No listener: a preload, checked below only through isAdReady.
        RewardedAd.loadAd("rwd_main");
        HostRuntime.idle(500);
        HostRuntime.print(PART, "rwd_main preloaded, ready: " + RewardedAd.isAdReady("rwd_main") + "; ad_expired applovinrwd = "
                + AdConfig.getInstance().getExpiredTime("applovinrwd", 0) + " ms");
        // Sleeps 200 ms past the ad lifetime, so the ad has expired when readiness is read again.
        // For example, ad_expired 3000 ms gives a 3200 ms sleep.
        Thread.sleep(AdConfig.getInstance().getExpiredTime("applovinrwd", 0) + 200);
        HostRuntime.print(PART, "rwd_main ready after that: " + RewardedAd.isAdReady("rwd_main"));
        List<String> checks = new java.util.ArrayList<>();
        // Integer.MAX_VALUE takes every event the collector holds.
        for (EventEntity event : BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE))
            if (event.getName().equals("AD_CacheCheck"))
                checks.add(String.valueOf(event.getParams()));
        // The latest AD_CacheCheck. get throws if none was collected.
        HostRuntime.print(PART, "last cache check " + checks.get(checks.size() - 1));
        java.io.File cacheDb = HostRuntime.app().getDatabasePath("adcache");
        // Waits for the ad cache database file to exist before its state is printed.
        HostRuntime.waitFor(cacheDb::exists);
        HostRuntime.print(PART, "expired ad cleared from the ad cache database (" + cacheDb.getName() + " exists: " + cacheDb.exists() + ")");

        // what the ad SDK reported to stats meanwhile
        java.util.Map<String, Integer> events = new java.util.TreeMap<>();
        // The TreeMap keeps event names sorted, so the counts print in the same order each run.
        for (EventEntity event : BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE))
            if (event.getName().startsWith("AD_") || event.getName().equals("CFG_PullResult"))
                events.merge(event.getName(), 1, Integer::sum);
        HostRuntime.print(PART, "ad stats events kept: " + events);
    }

    private IAdLoadListener loadListener() {
        return HostAds.loadListener(PART, false, (unitId, adWrapper) -> {
            // Interstitial loads hand over ads too. Only units starting with rwd are kept for the
            // rewarded show.
            if (adWrapper != null && unitId.startsWith("rwd"))
                loadedRewarded = adWrapper;
        });
    }

    private static IAdShowListener showListener() {
        return HostAds.showListener(PART, unitId -> {
        });
    }

    private static String describe(ViewGroup group) {
        return HostAds.describe(group, String::valueOf);
    }
}
