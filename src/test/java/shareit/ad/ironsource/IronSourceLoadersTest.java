/*
 * Robolectric tests of IronSource's interstitial, rewarded and banner loaders through the public
 * API, of overlapping loads on two units, and of IronSourceHelper.parseISError. The interstitial
 * and rewarded loaders keep static loadRegistered flags. Every test here that loads clears both
 * flags after AdTests.start so the SDK listeners are registered again. startWithSecondUnit adds a
 * layer is_<type>_b with one ironsource entry. The overlap tests start that unit's load first and
 * the host unit's second, and expect one answer per unit, each naming its own placement.
 */
package shareit.ad.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.loader.helper.IronSourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import shareit.ad.AdTests;
import shareit.ad.init.ActivityHolder;

/** AD9: IronSource's demand-only interstitial and rewarded loaders and its banner loader; its error codes. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceLoadersTest {

    @Test
    public void ironSourceServesInterstitialRewardedAndBanner() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        // the SDK listeners are process-wide: a fresh process registers them anew
        IronSourceInterstitialLoader.loadRegistered.set(false);
        IronSourceRewardedLoader.loadRegistered.set(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loaders and the banner need the activity held by ActivityHolder.
        ActivityHolder.activity = activity;

        InterstitialAd.loadAd("ironsource_itl", AdTests.loadListener());
        AdTests.idle(100);
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        RewardedAd.loadAd("ironsource_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // Unlike the loaded entries, impression and closed name the loader type ironsourceitl or
        // ironsourcerwd; closed is true only after the reward.
        assertEquals(Arrays.asList("loaded ironsource_itl ironsourceitl_hostgame-is-itl", "impression ironsource_itl ironsourceitl",
                "closed ironsource_itl ironsourceitl false", "loaded ironsource_rwd ironsourcerwd_hostgame-is-rwd",
                "impression ironsource_rwd ironsourcerwd", "rewarded ironsource_rwd ironsourcerwd",
                "closed ironsource_rwd ironsourcerwd true"), AdTests.calls);

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("ironsource_banner", container);
        AdTests.idle(100);
        // The SDK's IronSourceBannerLayout is placed directly in the game's container.
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);
        container.getChildAt(0).performClick();
        // The click event carries the unit id ironsource_banner.
        assertTrue(AdTests.events("AD_Clicked").toString().contains("Pair{unit_id ironsource_banner}"));
    }

    /** The host config plus unit is_<type>_b on its own placement; the SDK listeners registered anew. */
    private static void startWithSecondUnit(String type, String placement) throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        // The pos_id is is_<type>_b and the ad_type the given type, so is_itl_b loads as an
        // interstitial from the placement passed in.
        config.getJSONArray("layer_config").put(new JSONObject().put("pos_id", "is_" + type + "_b").put("ad_type", type)
                .put("network_config", new JSONArray().put(new JSONObject().put("name", "ironsource").put("identity", placement))));
        AdTests.start(config);
        // Cleared after start, the flags make the next load register the SDK listeners again.
        IronSourceInterstitialLoader.loadRegistered.set(false);
        IronSourceRewardedLoader.loadRegistered.set(false);
    }

    @Test
    public void overlappingInterstitialLoadsEachAnswerTheirOwnPlacement() throws Exception {
        startWithSecondUnit("itl", "hostgame-is-itl2");
        InterstitialAd.loadAd("is_itl_b", AdTests.loadListener());
        // Both loads start before idle, so they overlap; each result must name its own unit's
        // placement, in the order the loads began.
        InterstitialAd.loadAd("ironsource_itl", AdTests.loadListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("loaded is_itl_b ironsourceitl_hostgame-is-itl2",
                "loaded ironsource_itl ironsourceitl_hostgame-is-itl"), AdTests.calls);
    }

    @Test
    public void overlappingRewardedLoadsEachAnswerTheirOwnPlacement() throws Exception {
        startWithSecondUnit("rwd", "hostgame-is-rwd2");
        RewardedAd.loadAd("is_rwd_b", AdTests.loadListener());
        RewardedAd.loadAd("ironsource_rwd", AdTests.loadListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("loaded is_rwd_b ironsourcerwd_hostgame-is-rwd2",
                "loaded ironsource_rwd ironsourcerwd_hostgame-is-rwd"), AdTests.calls);
    }

    @Test
    public void rewardedLoadFailureFailsItsOwnRequestNotTheNewerOne() throws Exception {
        // An empty placement makes is_rwd_b fail with code 1 while ironsource_rwd, started after
        // it, still loads.
        startWithSecondUnit("rwd", "");
        RewardedAd.loadAd("is_rwd_b", AdTests.loadListener());
        RewardedAd.loadAd("ironsource_rwd", AdTests.loadListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("load error is_rwd_b 1", "loaded ironsource_rwd ironsourcerwd_hostgame-is-rwd"), AdTests.calls);
    }

    @Test
    public void sdkErrorCodesMapToAdErrors() {
        // Each pair is an SDK code and the code parseISError must give; several SDK codes share a
        // result, for example 508 and 1032 both give 9011.
        int[][] codes = {{508, 9011}, {1032, 9011}, {1025, 9008}, {609, 9008}, {1020, 1003}, {1021, 1003},
                {605, 1001}, {606, 1001}, {510, 1}};
        for (int[] code : codes)
            assertEquals(code[1], IronSourceHelper.parseISError(new IronSourceError(code[0], "")).code);
    }
}
