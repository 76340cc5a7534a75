/*
 * Robolectric tests for starting the ad SDK and for its config. The first test fetches the config
 * from the stub server and waits until the unit cache holds the synced banner unit and AppLovin
 * has finished starting. It then checks the request that reached the server. The other tests cover
 * the built-in default layer, which serves until a config is stored, and a fetch for an unknown
 * app.
 */
package com.talnero.ads.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnero.common.lang.ObjectStore;
import com.talnero.stubserver.AdConfigEndpoints;
import com.talnero.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud2.CloudConfigFetcher;
import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSource;
import shareit.ad.init.AdSourceInitializer;
import shareit.ad.loader.AdAppInfo;

/** AD1: the ad SDK's start. */
@RunWith(RobolectricTestRunner.class)
public class ShareItAdTest {

    @Test
    public void initSyncsConfigFromServerAndStartsNetworks() throws Exception {
        AdTests.reset();
        AdAppInfo.appId = "hostgame";
        // Sends the cloud config fetch to the stub server's /omc path.
        CloudConfigFetcher.cloudUrl = StubServer.start().baseUrl() + "/omc";
        ShareItAd.init(RuntimeEnvironment.getApplication(), new ShareItAd.AdSettings() {
            public String getUserId() {
                return "player-7";
            }

            public String getChannel() {
                return "store";
            }
        });
        // the default layer has no banner unit: the synced config's banner_main shows the unit cache refilled
        AdTests.waitFor(() -> AdConfig.getCachedValues("banner-320x50") != null && AdSourceInitializer.appLovinInitFinished.get());

        assertTrue(ActivityHolder.isInitialized());
        // The config version "hostgame-2" is the one the stub server returned for this app id.
        assertEquals("hostgame-2", CloudConfig.getConfigVersion());
        assertTrue(AdConfig.getCachedValues("banner-320x50").contains("banner_main"));
        assertTrue(AdSource.APPLOVIN.initialized);
        List<JSONObject> requests = AdConfigEndpoints.received();
        // The last request the server received carries the user id and channel from the AdSettings
        // passed to init.
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals("player-7", request.getString("uid"));
        assertEquals("store", request.getString("release_channel"));
        // The pull is reported with result 10000.
        assertTrue(AdTests.events("CFG_PullResult").toString().contains("Pair{result 10000}"));
    }

    @Test
    public void defaultLayerServesUntilConfigIsStored() {
        AdTests.start(null);
        // Nothing is stored yet, so CloudConfig runs on the default layer alone, whose itl_main
        // entry uses the default-itl-zone placement.
        CloudConfig.init(ObjectStore.getContext());

        assertTrue(CloudConfig.isDefaultLayerOnly());
        assertEquals("default-itl-zone", AdConfig.getInstance().getLayerInfo("ad:layer_itl_main").entries.get(0).placementId);
        ShareItAd.fillUnitCache();
        // fillUnitCache maps the itl type to its one unit, itl_main.
        assertEquals(Arrays.asList("itl_main"), AdConfig.getCachedValues("itl"));
    }

    @Test
    public void unknownAppGetsNoConfig() throws Exception {
        AdTests.start(null);
        AdAppInfo.appId = "no-such-game";
        CloudConfigFetcher.cloudUrl = StubServer.start().baseUrl() + "/omc";

        // For an app id the server does not know, the fetch returns null, reports result 10001,
        // and stores no game ad config.
        assertNull(new CloudConfigFetcher().fetchConfigs(ObjectStore.getContext(), "test"));
        List<String> pulls = AdTests.events("CFG_PullResult");
        assertTrue(pulls.get(pulls.size() - 1).contains("Pair{result 10001}"));
        assertFalse(CloudConfig.hasGameAdConfig());
    }
}
