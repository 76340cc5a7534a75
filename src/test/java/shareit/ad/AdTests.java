/*
 * Shared helpers for the ad tests. reset clears the ad SDK's static caches, singletons and flags;
 * start then stores a game_ad config and marks the SDK started without its usual init; hostConfig
 * builds that config from the stub server's resource. The listeners record each callback as one
 * line in calls and keep the last loaded wrapper, so a test compares the whole callback sequence
 * at once; idle and waitFor advance the main looper.
 */
package shareit.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.BannerAdHelper;
import com.talnero.ads.loader.helper.FullScreenAdHelper;
import com.talnero.ads.openapi.ShareItAd;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.lang.ObjectStore;
import com.talnero.stubserver.StubServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud.CloudManager;
import shareit.ad.cloud2.CloudConfigFetcher;
import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.loader.AdAppInfo;
import shareit.ad.loader2.BaseAdLoader;
import shareit.ad.manager.AdWrapperCache;
import shareit.ad.storage.CloudStore;

/** Shared set-up of the ad tests: the SDK's static state reset, a stored game_ad config, time. */
public final class AdTests {
    /** Callbacks the game got, e.g. "impression itl_main applovin". */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Set by the load listener; tests hand it to showAd.
     */
    public static AdWrapper lastLoaded;

    public static void reset() {
        calls.clear();
        lastLoaded = null;
        // All of this is static and would otherwise survive into the next test; the banner refresh
        // flags go back to true.
        CloudManager.instance = null;
        CloudManager.lastSyncTime = 0;
        CloudConfig.defaultLayerJson = "";
        AdConfig.instance = null;
        AdConfig.cache.clear();
        AdWrapperCache.cachedAds.clear();
        AdWrapperCache.preloadingLayers.clear();
        AdWrapperCache.pendingLoads.clear();
        AdWrapperCache.loaders.clear();
        BaseAdLoader.noFillTimes.clear();
        ActivityHolder.application = null;
        ActivityHolder.activity = null;
        ActivityHolder.initialized = false;
        ActivityHolder.activityInitDone = false;
        ActivityHolder.trackedActivityClass = null;
        FullScreenAdHelper.hasCacheMap.clear();
        FullScreenAdHelper.fullScreenAdLoadListeners.clear();
        BannerAdHelper.sContainer = null;
        BannerAdHelper.sLifeRefreshEnable = BannerAdHelper.sTimerRefreshEnable = true;
        ShareItAd.sAdSettings = null;
        AdAppInfo.appId = "";
    }

    /** The example host's config on the stub server, common_config entries replaced by overrides. */
    public static JSONObject hostConfig(String commonOverrides) throws Exception {
        try (InputStream in = AdTests.class.getResourceAsStream("/com/talnero/stubserver/ad_config.json")) {
            // Only the hostgame entry is used; each override key replaces or adds that key in its
            // common_config, so "{}" leaves the config unchanged.
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("hostgame");
            JSONObject overrides = new JSONObject(commonOverrides);
            for (java.util.Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.getJSONObject("common_config").put(key, overrides.get(key));
            }
            return config;
        }
    }

    /** A started SDK whose stored game_ad is config (null: none stored). */
    public static void start(JSONObject config) {
        reset();
        // Store, fetcher and initialized flag are set by hand, so saveConfig can store the config
        // without an init call.
        CloudManager manager = CloudManager.getInstance();
        manager.configStore = new CloudStore(ObjectStore.getContext());
        manager.requester = new CloudConfigFetcher();
        manager.initialized = true;
        if (config != null)
            manager.saveConfig(ObjectStore.getContext(), config);
        else
            manager.configStore.put("game_ad", "{}");
        // syncs the SDK starts itself ask the stub server
        try {
            CloudConfigFetcher.cloudUrl = StubServer.start().baseUrl() + "/omc";
        } catch (java.io.IOException e) {
            // Rethrown unchecked so start needs no throws clause.
            throw new IllegalStateException(e);
        }
        // Runs only after the config is stored, so the unit cache is filled from it.
        ShareItAd.fillUnitCache();
        ActivityHolder.initialized = true;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 200 rounds, each advancing the looper 50 ms and sleeping 25 ms of real time; if done
     * never turns true it returns silently and the test's asserts fail.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
    }

    /** The params of the stats events kept under that name, oldest first. */
    public static List<String> events(String name) {
        List<String> found = new ArrayList<>();
        // Exact name match; each event's param list is recorded by its toString.
        for (EventEntity event : BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE))
            if (event.getName().equals(name))
                found.add(event.getParams().toString());
        return found;
    }

    public static long count(android.database.sqlite.SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    public static IAdLoadListener loadListener() {
        return new IAdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper adWrapper) {
                lastLoaded = adWrapper;
                // Records the unit and the adId of the wrapped request, e.g. "loaded admob_itl
                // admobitl_hostgame-admob-itl-unit".
                calls.add("loaded " + unitId + " " + adWrapper.getAdWrapper().request.adId);
            }

            @Override
            public void onAdError(String unitId, AdException error) {
                // Records the AdException code, such as 1003 for an AdMob item without an ad unit
                // id.
                calls.add("load error " + unitId + " " + error.code);
            }
        };
    }

    public static IAdShowListener showListener() {
        return new IAdShowListener() {
            @Override
            public void onAdImpression(String unitId, String network) {
                calls.add("impression " + unitId + " " + network);
            }

            @Override
            public void onAdClicked(String unitId, String network) {
                calls.add("clicked " + unitId + " " + network);
            }

            @Override
            public void onAdRewarded(String unitId, String network) {
                calls.add("rewarded " + unitId + " " + network);
            }

            @Override
            public void onAdClosed(String unitId, String network, boolean hasRewarded) {
                // The last field is the reward flag: false after an interstitial, true after a
                // rewarded ad.
                calls.add("closed " + unitId + " " + network + " " + hasRewarded);
            }

            @Override
            public void onAdShowFailed(String unitId, AdException error) {
                calls.add("show failed " + unitId + " " + error.code);
            }
        };
    }
}
