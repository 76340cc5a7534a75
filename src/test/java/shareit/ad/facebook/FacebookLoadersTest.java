/*
 * Robolectric tests of the Facebook loaders. findLoader must pick each one by prefix. Interstitial
 * and rewarded ads must load and show through InterstitialAd and RewardedAd, with every callback
 * recorded in AdTests.calls. Each of the five listener classes must turn SDK error codes into the
 * same AdException codes. setUp starts the SDK from the host config before each test. The mapping
 * test builds anonymous loader subclasses that collect the reported codes in order, then checks
 * the no-fill record the errors left for the request.
 */
package shareit.ad.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.config.AdRequest2;
import shareit.ad.manager.AdWrapperCache;

/** AD8: the Facebook loaders take their prefixes, load and show through the public API, map SDK errors. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoadersTest {
    /**
     * Alias of the shared AdTests.calls list, read inside the waitFor lambdas.
     */
    private static final List<String> CALLS = AdTests.calls;

    @Before
    public void setUp() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
    }

    @Test
    public void interstitialAndRewardedLoadAndShow() throws Exception {
        assertEquals(FbBannerLoader.class, AdWrapperCache.findLoader(new AdRequest2("fbbanner-320x50", "p")).getClass());
        // "fb" alone maps to the native loader; "fbbanner" with a size and "fbnbanner" map to the
        // two banner loaders.
        assertEquals(FacebookNativeLoader.class, AdWrapperCache.findLoader(new AdRequest2("fb", "p")).getClass());
        assertEquals(FbNativeBannerLoader.class, AdWrapperCache.findLoader(new AdRequest2("fbnbanner", "p")).getClass());

        InterstitialAd.loadAd("fb_itl", AdTests.loadListener());
        // Waits for the load callback; AdTests.lastLoaded then holds the ad that showAd needs.
        AdTests.waitFor(() -> !CALLS.isEmpty());
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // the layer's first rewarded item has an empty placement (an SDK error), the second loads
        RewardedAd.loadAd("fb_rwd", AdTests.loadListener());
        // The interstitial left three entries (loaded, impression, closed), so a fourth entry is
        // the rewarded load's result.
        AdTests.waitFor(() -> CALLS.size() > 3);
        RewardedAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);

        // The rewarded layer's failed first item adds no error entry, only the load of the second
        // placement; closed carries false for the interstitial and true for the rewarded ad after
        // its reward.
        assertEquals(Arrays.asList("loaded fb_itl fbitl_hostgame-fb-itl-placement", "impression fb_itl fb", "closed fb_itl fb false",
                "loaded fb_rwd fbrwd_hostgame-fb-rwd-placement", "impression fb_rwd fb", "rewarded fb_rwd fb", "closed fb_rwd fb true"), CALLS);
    }

    @Test
    public void sdkErrorCodesMapToAdExceptionCodes() {
        final List<Integer> codes = new ArrayList<>();
        AdRequest2 request = new AdRequest2("fbitl", "p");
        // Each subclass records the code instead of passing the error on, so codes holds every
        // mapping in call order.
        FacebookInterstitialLoader itl = new FacebookInterstitialLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        FacebookNativeLoader nat = new FacebookNativeLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        FbBannerLoader banner = new FbBannerLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        FbNativeBannerLoader nbanner = new FbNativeBannerLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        FbRewardedLoader rwd = new FbRewardedLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        // All five listeners are built for the same fbitl request, so the no-fill checks below are
        // about that request.
        AdListener[] listeners = {itl.new InterstitialListener(request, null), nat.new FacebookNativeListener(request),
                banner.new BannerListener(null, request), nbanner.new NativeBannerListener(null, request), rwd.new RewardedListener(request, null)};
        List<Integer> expected = new ArrayList<>();
        for (AdListener listener : listeners) {
            // Six SDK codes per listener; 3001 is outside the named AdError constants.
            for (int sdkCode : new int[]{AdError.NETWORK_ERROR_CODE, AdError.NO_FILL_ERROR_CODE, AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE,
                    AdError.SERVER_ERROR_CODE, AdError.INTERNAL_ERROR_CODE, 3001})
                listener.onError(null, new AdError(sdkCode, "sdk says " + sdkCode));
            // Same order as the SDK codes: network 1000, no fill 1001, too frequent 1002, server
            // 2000, internal 2001, and 1 for 3001.
            expected.addAll(Arrays.asList(1000, 1001, 1002, 2000, 2001, 1));
        }
        assertEquals(expected, codes);
        // no fill is remembered: the next request of that ad id is refused at once
        assertEquals(1001, itl.validate(request));
        // The rewarded loader also reports a recent no fill for the same request.
        assertTrue(rwd.hasRecentNoFill(request));
    }
}
