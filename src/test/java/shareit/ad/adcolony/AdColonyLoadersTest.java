/*
 * Checks AdColony through the public ad API with the host config: the zone ids saved from the
 * config, interstitial and rewarded loads and shows with their callbacks in order, a no fill
 * remembered for an empty zone, a banner added to a container, and zones of later layers kept when
 * layer 0 lacks network_config.
 */
package shareit.ad.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAdView;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.lang.ObjectStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shareit.ad.AdTests;
import shareit.ad.cloud.CloudManager;
import shareit.ad.config.AdRequest2;
import shareit.ad.init.ActivityHolder;
import shareit.ad.manager.AdWrapperCache;

/** AD12: AdColony's loaders request the zones saved from the synced config; an unfilled zone is a no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdColonyLoadersTest {

    @Test
    public void adColonyServesTheSavedZones() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        AdTests.start(config);
        CloudManager.getInstance().saveConfig(ObjectStore.getContext(), config);
        // Zones are listed in layer order, and the empty entry stays in place as ",,".
        assertEquals("hostgame-adc-itl-zone,,hostgame-adc-rwd-zone,hostgame-adc-banner-zone", AdColonyHelper.getZoneIds());
        // Called after start because start's reset nulls the ActivityHolder fields that
        // topActivity sets.
        Activity activity = topActivity();

        InterstitialAd.loadAd("adcolony_itl", AdTests.loadListener());
        AdTests.idle(100);
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // the rwd layer's first zone is empty: not filled, so the second zone loads
        RewardedAd.loadAd("adcolony_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // The rewarded ad id names the second zone, and its close reports true after the rewarded
        // callback.
        assertEquals(Arrays.asList("loaded adcolony_itl adcolonyitl_hostgame-adc-itl-zone", "impression adcolony_itl adcolony",
                "closed adcolony_itl adcolony false", "loaded adcolony_rwd adcolonyrwd_hostgame-adc-rwd-zone",
                "impression adcolony_rwd adcolony", "rewarded adcolony_rwd adcolony", "closed adcolony_rwd adcolony true"), AdTests.calls);
        // A fresh loader still sees the recent no fill for adcolonyrwd with an empty unit, so the
        // record outlives the loader that made it.
        assertTrue(new AdColonyRewardedLoader(AdWrapperCache.adContext).hasRecentNoFill(new AdRequest2("adcolonyrwd", "")));

        // The container is attached under the activity's content view; after the 100 ms idle its
        // first child is the AdColonyAdView.
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("adcolony_banner", container);
        AdTests.idle(100);
        assertTrue(container.getChildAt(0) instanceof AdColonyAdView);
    }

    /** AD12: with two rewarded ads loaded, the one shown gets its own impression and close. */
    @Test
    public void rewardedCallbacksReachTheAdShown() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        topActivity();
        RewardedAd.loadAd("adcolony_rwd", AdTests.loadListener());
        AdTests.idle(100);
        AdWrapper first = AdTests.lastLoaded;
        // The second load replaces lastLoaded, so first keeps the earlier wrapper; calls is
        // cleared so only the show callbacks are compared.
        RewardedAd.loadAd("adcolony_rwd", AdTests.loadListener());
        AdTests.idle(100);
        AdTests.calls.clear();

        RewardedAd.showAd(first, AdTests.showListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("impression adcolony_rwd adcolony", "rewarded adcolony_rwd adcolony",
                "closed adcolony_rwd adcolony true"), AdTests.calls);
    }

    /** AD12: a layer without network_config does not hide the AdColony zones of later layers. */
    @Test
    public void zonesOfLaterLayersAreSaved() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        config.getJSONArray("layer_config").getJSONObject(0).remove("network_config");
        AdTests.start(config);
        assertEquals("hostgame-adc-itl-zone,,hostgame-adc-rwd-zone,hostgame-adc-banner-zone", AdColonyHelper.getZoneIds());
    }

    /** AdColony set up again on the next load, with a top activity of the game. */
    private static Activity topActivity() {
        // Cleared here because start's reset does not touch AdColonyHelper's flag.
        AdColonyHelper.hasInitialized.set(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        ActivityHolder.application = activity.getApplication();
        return activity;
    }
}
