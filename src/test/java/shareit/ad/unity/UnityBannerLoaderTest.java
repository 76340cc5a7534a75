package shareit.ad.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.talnero.ads.ad.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import shareit.ad.AdTests;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSourceInitializer;

/** AD6: a Unity Ads banner shows in the game's container, and hiding it destroys it through UnityBanners. */
@RunWith(RobolectricTestRunner.class)
public class UnityBannerLoaderTest {

    @Test
    public void bannerShowsAndIsDestroyedOnHide() throws Exception {
        FrameLayout container = gameContainer();

        BannerAd.showBanner("unity_banner", container);
        // Lets queued main-looper work run, so the banner load has finished before the container
        // is checked.
        AdTests.idle(100);
        assertEquals(1, container.getChildCount());
        // the banner on screen is the loader's: it reported the show
        assertEquals(1, count("onUnityBannerShow()"));

        BannerAd.hiddenBannerAd();
        assertEquals(0, container.getChildCount());
        // the shown banner and the one preloaded after it
        assertEquals(2, count("onUnityBannerUnloaded()"));
    }

    /** A Unity Ads banner that another network's banner replaces is destroyed. */
    @Test
    public void bannerIsDestroyedWhenAnotherNetworkTakesTheSlot() throws Exception {
        FrameLayout container = gameContainer();

        BannerAd.showBanner("unity_banner", container);
        AdTests.idle(100);
        // Nothing is unloaded yet, so both unloads counted below come from the other network
        // taking the slot.
        assertEquals(0, count("onUnityBannerUnloaded()"));
        BannerAd.showBanner("banner_main", container);
        AdTests.idle(100);
        assertTrue(container.getChildAt(0) instanceof AppLovinAdView);
        assertEquals(2, count("onUnityBannerUnloaded()"));
    }

    /** A started SDK and a container in the game's activity. */
    private static FrameLayout gameContainer() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        // Cleared after start, so the test does not begin with initialization marked finished.
        AdSourceInitializer.initFinished.set(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        return container;
    }

    /**
     * Counts only messages equal in full to the given text, logged under the Unity banner loader's
     * tag.
     */
    private static int count(String message) {
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AD.Loader.UnityAdsBanner"))
            if (item.msg.equals(message))
                found++;
        return found;
    }
}
