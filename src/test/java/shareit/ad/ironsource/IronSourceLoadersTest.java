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
        ActivityHolder.activity = activity;

        InterstitialAd.loadAd("ironsource_itl", AdTests.loadListener());
        AdTests.idle(100);
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        RewardedAd.loadAd("ironsource_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        assertEquals(Arrays.asList("loaded ironsource_itl ironsourceitl_hostgame-is-itl", "impression ironsource_itl ironsourceitl",
                "closed ironsource_itl ironsourceitl false", "loaded ironsource_rwd ironsourcerwd_hostgame-is-rwd",
                "impression ironsource_rwd ironsourcerwd", "rewarded ironsource_rwd ironsourcerwd",
                "closed ironsource_rwd ironsourcerwd true"), AdTests.calls);

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("ironsource_banner", container);
        AdTests.idle(100);
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);
        container.getChildAt(0).performClick();
        assertTrue(AdTests.events("AD_Clicked").toString().contains("Pair{unit_id ironsource_banner}"));
    }

    @Test
    public void sdkErrorCodesMapToAdErrors() {
        int[][] codes = {{508, 9011}, {1032, 9011}, {1025, 9008}, {609, 9008}, {1020, 1003}, {1021, 1003},
                {605, 1001}, {606, 1001}, {510, 1}};
        for (int[] code : codes)
            assertEquals(code[1], IronSourceHelper.parseISError(new IronSourceError(code[0], "")).code);
    }
}
