/*
 * Robolectric tests of MoPub's interstitial, rewarded and banner loaders through the public API,
 * of the consent state MopubHelper hands to MoPub, and of each loader's mapping of MoPubErrorCode
 * values. The mapping test builds anonymous loader subclasses whose notifyAdError adds each code
 * to one list. It runs the banner, interstitial and rewarded listeners in that order, then checks
 * that a no fill left the interstitial loader in its no-fill back-off.
 */
package shareit.ad.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.MopubHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.config.AdConfig;
import shareit.ad.config.AdRequest2;
import shareit.ad.init.ActivityHolder;
import shareit.ad.manager.AdWrapperCache;

/** AD11: MoPub's loaders serve the public API with consent through MopubHelper; their error mappings. */
@RunWith(RobolectricTestRunner.class)
public class MopubLoadersTest {

    @Test
    public void mopubServesInterstitialRewardedAndBannerWithConsent() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The loaders and the banner need the activity held by ActivityHolder.
        ActivityHolder.activity = activity;

        InterstitialAd.loadAd("mopub_itl", AdTests.loadListener());
        AdTests.idle(100);
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        RewardedAd.loadAd("mopub_rwd", AdTests.loadListener());
        AdTests.idle(100);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // closed carries false for the interstitial and true for the rewarded ad, after its
        // rewarded entry.
        assertEquals(Arrays.asList("loaded mopub_itl mopubitl_hostgame-mopub-itl-unit", "impression mopub_itl mopub",
                "closed mopub_itl mopub false", "loaded mopub_rwd mopubrwd_hostgame-mopub-rwd-unit",
                "impression mopub_rwd mopub", "rewarded mopub_rwd mopub", "closed mopub_rwd mopub true"), AdTests.calls);
        // consent given when the SDK finished its init, and later changes through the helper
        assertEquals(AdConfig.getInstance().canCollectData(), MoPub.getPersonalInformationManager().canCollectPersonalInformation());
        // Passing false withdraws consent in MoPub's personal information manager at once.
        MopubHelper.doConsent(false);
        assertFalse(MoPub.getPersonalInformationManager().canCollectPersonalInformation());

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("mopub_banner", container);
        AdTests.idle(100);
        // The banner is a MoPubView placed directly in the game's container.
        assertTrue(container.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void sdkErrorCodesMapPerLoader() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        final List<Integer> codes = new ArrayList<>();
        // One request with ad id mopubitl serves all three listeners, and it is the one checked
        // for no fill at the end.
        AdRequest2 request = new AdRequest2("mopubitl", "u");
        // Each subclass records the code instead of reporting it, so codes keeps call order across
        // the loaders.
        MopubBannerLoader banner = new MopubBannerLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        MopubInterstitialLoader itl = new MopubInterstitialLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        MopubRewardedLoader rwd = new MopubRewardedLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        // NETWORK_INVALID_STATE, NO_CONNECTION, INTERNAL_ERROR, NO_FILL, NETWORK_NO_FILL, SERVER_ERROR, WARMUP, VIDEO_NOT_AVAILABLE
        for (MoPubErrorCode code : MoPubErrorCode.values())
            banner.new BannerListener2(request).onBannerFailed(null, code);
        // Every MoPubErrorCode value goes through each listener in enum order, giving one expected
        // entry per value per loader.
        for (MoPubErrorCode code : MoPubErrorCode.values())
            itl.new InterstitialListener(request).onInterstitialFailed(null, code);
        for (MoPubErrorCode code : MoPubErrorCode.values())
            rwd.new RewardedListener(request).onRewardedVideoLoadFailure("u", code);
        // a rewarded "success" without a video to show is a failure
        rwd.new RewardedListener(request).onRewardedVideoLoadSuccess("u");
        // Eight codes per loader, then a last 1 from the rewarded success without a video; one
        // MoPub code can map differently per loader, for example the first value gives 1000 for
        // banner and interstitial but 1 for rewarded.
        assertEquals(Arrays.asList(1000, 1000, 1000, 1001, 1001, 2000, 1, 1,
                1000, 1000, 1, 1001, 1001, 2000, 2000, 1,
                1, 1000, 1000, 1001, 1001, 2000, 2000, 1, 1), codes);
        // no fill starts the no-fill back-off for the ad id
        assertTrue(itl.hasRecentNoFill(request));
    }
}
