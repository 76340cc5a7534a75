/*
 * Robolectric tests for interstitial and rewarded ads over a host config with no overrides. They
 * cover loading, showing, automatic reload after a close, failures reported to the game's
 * listeners, and the reasons logged by cache checks. Every test starts the ad SDK afresh in setUp.
 * Listeners from AdTests append one line per callback to a shared list, which the tests compare in
 * order. Idle periods of 100 ms and 1500 ms let loads and the show-to-close sequence run on the
 * main looper.
 */
package com.talnero.ads.loader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.common.lang.ObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.init.ActivityHolder;
import shareit.ad.loader.AdLayerParser;
import shareit.ad.manager.AdWrapperCache;

/** AD2 interstitial, AD3 rewarded, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdHelperTest {
    /**
     * The list the AdTests listeners record into; the tests read it by position, so the order of
     * callbacks matters.
     */
    private static final List<String> CALLS = AdTests.calls;

    @Before
    public void setUp() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
    }

    @Test
    public void interstitialPreloadsShowsAndReloadsOnDismiss() {
        // No interstitial is ready at start; 100 ms later the automatic preload has filled the
        // cache.
        assertFalse(InterstitialAd.isAdReady("itl_main"));
        AdTests.idle(100);
        assertTrue(InterstitialAd.isAdReady("itl_main"));

        InterstitialAd.showAd("itl_main", AdTests.showListener());
        // 1500 ms covers the whole show up to the close callback.
        AdTests.idle(1500);

        assertEquals(Arrays.asList("impression itl_main applovin", "closed itl_main applovin false"), CALLS);
        // auto_preload_timing itl "dismiss": the close loaded the next one
        assertEquals(1, AdWrapperCache.getWrappersByType(AdLayerParser.parseLayerInfo("ad:layer_itl_main"), null).size());
    }

    @Test
    public void dismissReloadsOnlyWhenConfigured() throws Exception {
        // Starts again with the itl preload timing set to "never", so only the explicit loadAd
        // below fills the cache.
        AdTests.start(AdTests.hostConfig("{\"ad_loader_config\":{\"auto_load\":{\"itl\":true,\"auto_preload_timing\":{\"itl\":\"never\"}}}}"));
        InterstitialAd.loadAd("itl_main");
        AdTests.idle(100);
        InterstitialAd.showAd("itl_main", AdTests.showListener());
        AdTests.idle(1500);

        // The close is recorded with false, and with "never" no new wrapper appears for the layer
        // afterwards.
        assertEquals("closed itl_main applovin false", CALLS.get(1));
        assertTrue(AdWrapperCache.getWrappersByType(AdLayerParser.parseLayerInfo("ad:layer_itl_main"), null).isEmpty());
    }

    @Test
    public void rewardedLoadsPastEmptyZoneAndRewards() {
        // An empty zone in the layer's first entry is passed over; the second entry's zone loads.
        RewardedAd.loadAd("rwd_main", AdTests.loadListener());
        AdTests.idle(100);
        // the layer's first item has an empty zone (no fill), the second loads
        assertEquals(Arrays.asList("loaded rwd_main applovinrwd_hostgame-rwd-zone"), CALLS);
        // The ad handed to the load listener does not count as ready for the unit.
        assertFalse(RewardedAd.isAdReady("rwd_main"));

        // Shows the wrapper the load listener received; the callbacks come in the order
        // impression, rewarded, closed true.
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(1500);
        assertEquals(Arrays.asList("impression rwd_main applovin", "rewarded rwd_main applovin",
                "closed rwd_main applovin true"), CALLS.subList(1, 4));

        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        // Showing the same wrapper a second time fails at once with 9015, and the line carries an
        // empty unit id.
        assertEquals("show failed  9015", CALLS.get(4));
    }

    /** AD2: an auto preload while the game's load is pending leaves the game its load result. */
    @Test
    public void autoPreloadKeepsPendingLoadListener() {
        InterstitialAd.loadAd("itl_main", AdTests.loadListener());
        // A show with a null wrapper and listener makes an auto preload start while the game's
        // load is still pending. Only one loaded line follows, so the game's listener still gets
        // its result.
        InterstitialAd.showAd((AdWrapper) null, null);
        AdTests.idle(100);
        assertEquals(Arrays.asList("loaded itl_main applovinitl_hostgame-itl-zone"), CALLS);
    }

    @Test
    public void failuresReachTheGame() {
        InterstitialAd.showAd("itl_main", AdTests.showListener());
        InterstitialAd.loadAd("no_such_unit", AdTests.loadListener());
        AdTests.idle(100);
        // With initialized false the rewarded load fails at once with 1005, so no idle is needed
        // before the assert.
        ActivityHolder.initialized = false;
        RewardedAd.loadAd("rwd_main", AdTests.loadListener());

        // A show with nothing cached gives 9015, an unknown unit 1003, and an uninitialized SDK
        // 1005.
        assertEquals(Arrays.asList("show failed itl_main 9015", "load error no_such_unit 1003", "load error rwd_main 1005"), CALLS);
    }

    @Test
    public void cacheCheckReportsItsReason() {
        ActivityHolder.initialized = false;
        InterstitialAd.isAdReady("itl_main");
        ActivityHolder.initialized = true;
        InterstitialAd.isAdReady("itl_main");
        AdTests.idle(100);
        InterstitialAd.isAdReady("itl_main");
        // With no active network, the fourth check is logged as no_network.
        shadowOf((ConnectivityManager) ObjectStore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InterstitialAd.isAdReady("itl_main");

        List<String> checks = AdTests.events("AD_CacheCheck");
        String[] reasons = {"not_initialized", "ad_wrappers_null", "success", "no_network"};
        // The last four AD_CacheCheck events match the four checks in order; each failed assert
        // prints its event.
        for (int i = 0; i < reasons.length; i++)
            assertTrue(checks.get(checks.size() - 4 + i), checks.get(checks.size() - 4 + i).contains("Pair{reason " + reasons[i] + "}"));
    }

    @Test
    public void unitIdsGetTheLayerPrefixOnce() {
        assertEquals("ad:layer_itl_main", FullScreenAdHelper.getLayerId("itl_main"));
        // An id that already has the layer prefix is returned unchanged, and an empty id stays
        // empty.
        assertEquals("ad:layer_itl_main", FullScreenAdHelper.getLayerId("ad:layer_itl_main"));
        assertEquals("", BannerAdHelper.getLayerId(""));
        assertEquals("itl_main", AdLayerParser.parseLayerInfo("ad:layer_itl_main").getPlacement());
    }
}
