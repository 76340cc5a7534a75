/*
 * Robolectric tests that drive Fyber's interstitial, rewarded and banner loaders through the
 * public API and read results from AdTests.calls and AdTests.events. One test loads and shows an
 * interstitial and a rewarded ad, then shows a banner in a container added to the activity's
 * content view. Another starts the next rewarded load while the shown video is open and still
 * expects that video's reward. The last empties a spot identity in the config and expects the game
 * to get the load error.
 */
package shareit.ad.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import shareit.ad.init.ActivityHolder;

/** AD7: Fyber's interstitial, rewarded and banner loaders serve the public API. */
@RunWith(RobolectricTestRunner.class)
public class FyberLoadersTest {

    @Test
    public void fyberServesInterstitialRewardedAndBanner() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        InterstitialAd.loadAd("fyber_itl", AdTests.loadListener());
        // Each step is followed by idle so its callbacks are recorded before the next step reads
        // lastLoaded.
        AdTests.idle(100);
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        RewardedAd.loadAd("fyber_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // Each loaded entry names the type prefix and spot; closed carries false for the
        // interstitial and true for the rewarded ad after its rewarded entry.
        assertEquals(Arrays.asList("loaded fyber_itl fyberitl_hostgame-fyber-itl-spot", "impression fyber_itl fyber",
                "closed fyber_itl fyber false", "loaded fyber_rwd fyberrwd_hostgame-fyber-rwd-spot",
                "impression fyber_rwd fyber", "rewarded fyber_rwd fyber", "closed fyber_rwd fyber true"), AdTests.calls);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The banner is laid out in the held activity, so that field is set before showBanner.
        ActivityHolder.activity = activity;
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("fyber_banner", container);
        AdTests.idle(100);
        // the loader's container with the spot's view bound into it
        assertEquals(1, ((ViewGroup) container.getChildAt(0)).getChildCount());
        // The show event carries the unit id fyber_banner.
        assertTrue(AdTests.events("AD_Showed").toString().contains("Pair{unit_id fyber_banner}"));
    }

    @Test
    public void rewardIsOfTheVideoPlayedWhenTheNextLoadStartsDuringIt() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        RewardedAd.loadAd("fyber_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        // No idle between the show and this load, so the new load starts while the first video is
        // still on screen.
        RewardedAd.loadAd("fyber_rwd", AdTests.loadListener());
        AdTests.idle(100);
        // The recorded calls serve as the failure message, so a missing reward shows what was
        // recorded instead.
        assertTrue(AdTests.calls.toString(), AdTests.calls.contains("rewarded fyber_rwd fyber"));
    }

    @Test
    public void failedRequestReachesTheGame() throws Exception {
        JSONObject config = AdTests.hostConfig("{}");
        JSONArray layers = config.getJSONArray("layer_config");
        // Only the fyber_itl layer's first network entry loses its identity; the other layers keep
        // theirs.
        for (int i = 0; i < layers.length(); i++)
            if (layers.getJSONObject(i).getString("pos_id").equals("fyber_itl"))
                layers.getJSONObject(i).getJSONArray("network_config").getJSONObject(0).put("identity", "");
        AdTests.start(config);
        InterstitialAd.loadAd("fyber_itl", AdTests.loadListener());
        AdTests.idle(100);
        // the interstitial loader reports the SDK's error code as text under code 0
        assertEquals(Arrays.asList("load error fyber_itl 0"), AdTests.calls);
    }
}
