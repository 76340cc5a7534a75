/*
 * Checks the AdMob interstitial loader: a unit loads and shows through InterstitialAd with its
 * callbacks in order, a unit whose item lacks an ad unit id fails with 1003, and AdMobListener
 * maps each SDK error code to an AdException code and remembers a no fill.
 */
package shareit.ad.admob;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.AdRequest;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.base.AdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.config.AdRequest2;
import shareit.ad.manager.AdWrapperCache;

/** AD10: the AdMob interstitial loads and shows through the public API, and maps SDK errors. */
@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialLoaderTest {

    @Test
    public void interstitialLoadsAndShows() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        InterstitialAd.loadAd("admob_itl", AdTests.loadListener());
        AdTests.idle(100);
        // lastLoaded holds the wrapper the load listener just received, so the ad shown is the one
        // loaded.
        InterstitialAd.showAd(AdTests.lastLoaded, AdTests.showListener());
        AdTests.idle(100);
        // the unit's only item has no ad unit id: the SDK's invalid request
        InterstitialAd.loadAd("admob_no_unit", AdTests.loadListener());
        AdTests.idle(100);

        assertEquals(Arrays.asList("loaded admob_itl admobitl_hostgame-admob-itl-unit", "impression admob_itl admob",
                "closed admob_itl admob false", "load error admob_no_unit 1003"), AdTests.calls);
    }

    @Test
    public void sdkErrorCodesMapToAdExceptionCodes() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        final List<Integer> codes = new ArrayList<>();
        AdRequest2 request = new AdRequest2("admobitl", "u");
        // The subclass only collects each code passed to notifyAdError, so the mapping can be read
        // without a listener.
        AdMobInterstitialLoader loader = new AdMobInterstitialLoader(AdWrapperCache.adContext) {
            @Override
            public void notifyAdError(AdRequest2 r, AdException e) {
                codes.add(e.code);
            }
        };
        AdMobInterstitialLoader.AdMobListener listener = loader.new AdMobListener(request, null);
        // Traced mapping: internal error 2001, invalid request 1003, network error 1000, no fill
        // 1001, and the unknown 99 falls to 1.
        for (int sdkCode : new int[]{AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST,
                AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_NO_FILL, 99})
            listener.onAdFailedToLoad(sdkCode);

        assertEquals(Arrays.asList(2001, 1003, 1000, 1001, 1), codes);
        // no fill is remembered: the next request of that ad id is refused at once
        assertEquals(1001, loader.validate(request));
    }
}
