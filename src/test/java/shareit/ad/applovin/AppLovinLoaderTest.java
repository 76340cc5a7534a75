/*
 * Robolectric tests of AppLovin's part of the SDK. Each test starts the SDK from
 * AdTests.hostConfig first. AdWrapperCache.findLoader must pick a loader class from the ad id
 * prefix of a request. A load must end in one load error with a fixed code when its type is on
 * ad_disable_type or when its layer has lost a network entry. A tap on the banner view in the
 * activity's banner slot must add exactly one AD_Clicked event. The load tests wait with
 * AdTests.idle before reading the recorded AdTests.calls.
 */
package shareit.ad.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import com.talnero.admediation.R;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shareit.ad.AdTests;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.PlatformGate;
import shareit.ad.init.ActivityHolder;
import shareit.ad.manager.AdWrapperCache;

/** AD5: AppLovin's loaders take their prefixes; a disabled type and an empty zone fail. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinLoaderTest {

    @Test
    public void eachPrefixFindsItsLoader() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        assertEquals(AppLovinInterstitialLoader.class, AdWrapperCache.findLoader(new AdRequest2("applovinitl", "z")).getClass());
        assertEquals(AppLovinRewardedLoader.class, AdWrapperCache.findLoader(new AdRequest2("applovinrwd", "z")).getClass());
        // A banner id with a "-320x50" size after the applovinbanner prefix still resolves to the
        // banner loader; the zone "z" is the same in every request here.
        assertEquals(AppLovinBannerLoader.class, AdWrapperCache.findLoader(new AdRequest2("applovinbanner-320x50", "z")).getClass());
        // An id of another network gives null, not some default loader, so a caller of findLoader
        // has to handle null.
        assertNull(AdWrapperCache.findLoader(new AdRequest2("vungleitl", "z")));
    }

    @Test
    public void disabledTypeIsRefused() throws Exception {
        // The cloud config puts applovinitl on ad_disable_type, so itl_main's AppLovin item is
        // refused instead of loaded.
        AdTests.start(AdTests.hostConfig("{\"ad_disable_type\":[\"applovinitl\"]}"));
        PlatformGate gate = PlatformGate.instance();
        // The three SDK flags are forced open so the disable check reads the cloud list; with
        // AdMob off that list is not read, as AdConfigTest shows.
        gate.admobEnabled = gate.facebookEnabled = gate.mopubEnabled = true;

        InterstitialAd.loadAd("itl_main", AdTests.loadListener());
        AdTests.idle(100);
        // Exactly one callback: the refused item ends the whole load with error 9019.
        assertEquals(Arrays.asList("load error itl_main 9019"), AdTests.calls);
        // Recomputes the gate whose flags were forced by hand above.
        gate.refresh();
    }

    @Test
    public void emptyZoneIsNoFill() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        // Removes network entry 1 of the second layer in the host config, after which rwd_main's
        // rewarded load reports error 1001 instead of loading.
        JSONArray networks = config.getJSONArray("layer_config").getJSONObject(1).getJSONArray("network_config");
        networks.remove(1);
        AdTests.start(config);

        RewardedAd.loadAd("rwd_main", AdTests.loadListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("load error rwd_main 1001"), AdTests.calls);
    }

    /** AD5: a tap on the banner on screen is reported against it, not the banner preloaded after it. */
    @Test
    public void tapOnShownBannerIsItsClick() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is laid out in the activity held by ActivityHolder, so that field is set
        // before showBanner.
        ActivityHolder.activity = activity;
        BannerAd.showBanner("banner_main", activity, BannerAd.TOP);
        AdTests.idle(100);

        // The TOP banner is placed in this slot; child 0 is the banner view shown on screen.
        FrameLayout slot = activity.findViewById(R.id.banner_view);
        // Counting before the tap keeps events recorded during load and show out of the check.
        int clicks = AdTests.events("AD_Clicked").size();
        slot.getChildAt(0).performClick();
        assertEquals(clicks + 1, AdTests.events("AD_Clicked").size());
    }
}
