/*
 * Robolectric tests of AdConfig and its neighbours. The getters must read ad_loader_config, and
 * they must fall back to their defaults when the SDK starts with a null config. A layer id with an
 * "&&" entry and a "##" section must still resolve. A layer entry without pos_id must leave expiry
 * and layer lookup working. ad_disable_type must interact with PlatformGate. An expired ad must
 * leave both AdWrapperCache and the sharemob_ad_cache table. Each config comes from
 * AdTests.hostConfig with extra JSON, or is null, and goes to AdTests.start before anything is
 * read.
 */
package shareit.ad.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talnero.ads.ad.RewardedAd;
import com.talnero.common.lang.ObjectStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shareit.ad.AdTests;
import shareit.ad.cachehelper.AdCacheManager;
import shareit.ad.db.EventTableSchema;
import shareit.ad.layer.AdLayer;
import shareit.ad.manager.AdWrapperCache;
import shareit.ad.store.request.RequestConfig;

/** AD13: the ad_loader_config rules, the disable list, the ad cache database. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void loaderConfigGetters() throws Exception {
        // Each key here is read back below; keys left out, such as fyber under parallel_count or y
        // under cache_wait_time_range, check the fallbacks.
        AdTests.start(AdTests.hostConfig("{\"ad_loader_config\":{\"preload_mode\":true,\"no_fill_interval\":5000,"
                + "\"request_config\":{\"itl_count\":3,\"itl_enable\":false,\"itl_timeout_running\":700,\"rwd_isunified\":true},"
                + "\"parallel_count\":{\"applovin\":2},\"cache_wait_time_range\":{\"default\":\"100,200\",\"x\":\"5\"},"
                + "\"auto_load\":{\"itl\":false,\"auto_preload_timing\":{\"rwd\":\"dismiss,impression\"}}}}"));

        // preload_mode true gives "1" though "2" is passed; with no config the passed "2" comes
        // back, as checked at the end.
        assertEquals("1", AdConfig.getPreloadStrategy("2"));
        assertEquals(5000, AdConfig.getNoFillInterval());
        // The type prefix selects itl_count, itl_enable and itl_timeout_running from
        // request_config; itl_enable false wins over the true passed in.
        RequestConfig itl = AdConfig.getRequestConfig("itl", true, 1);
        assertEquals(3, itl.count);
        assertFalse(itl.enable);
        assertEquals(700, itl.timeoutRunning);
        assertTrue(AdConfig.isUnified("rwd", false));
        // The key is applovin in lower case yet "AppLovin" finds 2; fyber has no key and gets the
        // passed 9.
        assertEquals(2, AdConfig.getMaxParallelCount("AppLovin", 9));
        assertEquals(9, AdConfig.getMaxParallelCount("fyber", 9));
        // x has its own entry; y has none and gets the "default" entry "100,200", not the passed
        // "0".
        assertEquals("5", AdConfig.getCacheWaitTime("x", "0"));
        assertEquals("100,200", AdConfig.getCacheWaitTime("y", "0"));
        // auto_load.itl false overrides the passed true; rwd has no flag and keeps its true.
        assertFalse(AdConfig.needAutoLoad("itl", true));
        assertTrue(AdConfig.needAutoLoad("rwd", true));
        // rwd's timing list "dismiss,impression" contains impression; itl gives false even with
        // true passed as its default.
        assertTrue(AdConfig.needAutoPreloadAtTiming("rwd", "impression", false));
        assertFalse(AdConfig.needAutoPreloadAtTiming("itl", "dismiss", true));

        // Restarting with a null config drops every value above, so each getter returns the
        // fallback it is called with.
        AdTests.start(null);
        assertEquals("2", AdConfig.getPreloadStrategy("2"));
        assertEquals(0, AdConfig.getNoFillInterval());
    }

    /** AD13: with no common config a flag keeps the default it is read with. */
    @Test
    public void flagWithoutConfigKeepsItsDefault() {
        AdTests.start(null);
        assertTrue(AdConfig.isStatsResultForbidden());
    }

    /** AD13: an "&&" entry before the hash section is kept when the section is cut. */
    @Test
    public void hashSectionAfterAnEntryIsCut() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        // Of "ad:layer_itl_main&&s_1##7" the "##7" part is cut while the rest still finds the
        // itl_main layer, whose first entry has placement hostgame-itl-zone.
        assertEquals("hostgame-itl-zone", AdConfig.getInstance().getLayerInfo("ad:layer_itl_main&&s_1##7").entries.get(0).placementId);
    }

    /** AD13: a layer entry without pos_id gives no pos config; the caller's expiry stands. */
    @Test
    public void layerWithoutPosIdIsNoPosConfig() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        // With pos_id gone from layer 0 and ad_expired gone from common_config, no configured
        // expiry is left and the passed 5 is returned.
        config.getJSONArray("layer_config").getJSONObject(0).remove("pos_id");
        config.getJSONObject("common_config").remove("ad_expired");
        AdTests.start(config);
        assertEquals(5, AdConfig.getInstance().getExpiredTime("applovinrwd", 5));
    }

    /** AD3: a layer entry without pos_id is passed over when a unit's layer is looked up. */
    @Test
    public void layerLookupSkipsEntryWithoutPosId() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        // Layer 0 loses its pos_id; rwd_main's layer is still found and the load succeeds from
        // hostgame-rwd-zone.
        config.getJSONArray("layer_config").getJSONObject(0).remove("pos_id");
        AdTests.start(config);
        RewardedAd.loadAd("rwd_main", AdTests.loadListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("loaded rwd_main applovinrwd_hostgame-rwd-zone"), AdTests.calls);
    }

    @Test
    public void disableListFollowsModeAndConfig() throws Exception {
        AdTests.start(AdTests.hostConfig("{\"ad_disable_type\":[\"applovinrwd\"]}"));
        PlatformGate gate = PlatformGate.instance();
        gate.admobEnabled = gate.facebookEnabled = gate.mopubEnabled = true;
        // With every gate flag open the cloud list decides: applovinrwd is on it, admobitl is not.
        assertTrue(AdConfig.getInstance().isDisableAdType("applovinrwd"));
        assertFalse(AdConfig.getInstance().isDisableAdType("admobitl"));

        // a host without the AdMob SDK: AdMob's types are off, the cloud list is not read
        gate.admobEnabled = false;
        // With AdMob off, AdMob's own type is disabled without any cloud entry.
        assertTrue(AdConfig.getInstance().isDisableAdType("admobitl"));
        gate.admobEnabled = false; // the check refreshed the gate
        // With AdMob still off the cloud list is not read, so the listed applovinrwd is not
        // disabled.
        assertFalse(AdConfig.getInstance().isDisableAdType("applovinrwd"));
        // Restores the gate after the flags were forced by hand.
        gate.refresh();
    }

    @Test
    public void expiredAdLeavesCacheAndDatabase() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        AdCacheManager.database = null;
        SQLiteDatabase db = AdCacheManager.getDatabase(ObjectStore.getContext()).getWritableDatabase();
        // The second argument is 0, and the reads below treat the result as expired; its key key-1
        // matches the row inserted into sharemob_ad_cache.
        AdResult expired = new AdResult(new AdRequest2("applovinitl", "zone-1"), 0, new Object(), "key-1");
        // The same layer id as the AdLayer below, so both lookups reach this result.
        expired.layerId = "ad:layer_itl_main";
        AdWrapperCache.saveWrappers(Arrays.asList(expired));
        ContentValues row = new ContentValues();
        row.put("key", "key-1");
        row.put("p_id", "zone-1");
        db.insert("sharemob_ad_cache", null, row);

        AdLayer layer = new AdLayer("layer", "feed_layer_itl_main", "itl_main", 10, "ad:layer_itl_main");
        // Both lookups, by type and by info, return nothing for the expired result.
        assertTrue(AdWrapperCache.getWrappersByType(layer, null).isEmpty());
        assertTrue(AdWrapperCache.getWrappersByInfo(layer).isEmpty());
        // The row leaves the table after the reads return, so the test waits for an empty table
        // before asserting.
        AdTests.waitFor(() -> AdTests.count(db, "sharemob_ad_cache") == 0);
        assertEquals(0, AdTests.count(db, "sharemob_ad_cache"));

        // The same database also takes the events table from EventTableSchema, and a row written
        // to it is counted.
        db.execSQL(EventTableSchema.createTableSql);
        ContentValues event = new ContentValues();
        event.put("name", "ad_shown");
        db.insert("events", null, event);
        assertEquals(1, AdTests.count(db, "events"));
    }
}
