package com.talnero.ads.loader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.talnero.admediation.R;
import com.talnero.ads.ad.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shareit.ad.AdTests;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.init.ActivityHolder;
import shareit.ad.manager.AdWrapperCache;

/** AD4: banners in the activity at a gravity and in the game's container. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {

    @Test
    public void bannerShowsAndHides() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper reads its top activity from here.
        ActivityHolder.activity = activity;

        BannerAd.showBanner("banner_main", activity, BannerAd.TOP);
        AdTests.idle(100);
        FrameLayout slot = activity.findViewById(R.id.banner_view);
        // BannerAd.TOP puts the banner_view slot at the top, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);
        assertTrue(slot.getChildAt(0) instanceof AppLovinAdView);

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // Showing the same unit in a container moves the banner out of the activity's slot.
        BannerAd.showBanner("banner_main", container);
        AdTests.idle(100);
        assertEquals(0, slot.getChildCount());
        assertEquals(1, container.getChildCount());
        assertTrue(AdTests.events("AD_Showed").toString().contains("Pair{unit_id banner_main}"));

        BannerAd.hiddenBannerAd();
        // Hiding removes the banner from the container it was shown in.
        assertEquals(0, container.getChildCount());
    }

    /** AD4: a banner preloaded before the show is the view that is shown, and it leaves the cache. */
    @Test
    public void preloadedBannerIsTheOneShown() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;
        BannerAdHelper.preloadBannerAd("banner_main", true);
        AdTests.idle(100);
        // The cache is keyed by layer id, for example "ad:layer_banner_main".
        List<AdResult> cached = AdWrapperCache.cachedAds.get(BannerAdHelper.getLayerId("banner_main"));
        View preloaded = ((AdViewProvider) cached.get(0).getAd()).getView();

        BannerAd.showBanner("banner_main", activity, BannerAd.TOP);
        AdTests.idle(100);
        FrameLayout slot = activity.findViewById(R.id.banner_view);
        assertSame(preloaded, slot.getChildAt(0));
        // After the show, the cache is refilled with a different view.
        assertFalse(cached.isEmpty());
        assertNotSame(preloaded, ((AdViewProvider) cached.get(0).getAd()).getView());
    }

    /** AD4: a banner shown in the top activity is not counted as a call without one. */
    @Test
    public void bannerCallWithTopActivityIsNotCountedWithout() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        ActivityHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no activity argument, the show uses the ActivityHolder activity and is counted as
        // "showBanner_activity".
        BannerAd.showBanner("banner_main", BannerAd.BOTTOM);
        String calls = AdTests.events("AD_BannerCall").toString();
        assertTrue(calls.contains("showBanner_activity"));
        assertFalse(calls.contains("showBanner_no_activity"));
    }

    /** The host config with extra, and banner_main shown in a container of the top activity. */
    private static FrameLayout bannerInContainer(String extra) throws Exception {
        AdTests.start(AdTests.hostConfig(extra));
        ActivityHolder.activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(ActivityHolder.activity);
        BannerAd.showBanner("banner_main", container);
        AdTests.idle(100);
        return container;
    }

    /** AD4: a banner config without intervals keeps the show interval: a refresh at once keeps the banner. */
    @Test
    public void configWithoutIntervalsKeepsShownBanner() throws Exception {
        // refreshType "life" with no intervals given, so an immediate refresh keeps the shown
        // view.
        FrameLayout container = bannerInContainer("{\"banner_ad_config\":{\"refreshType\":\"life\"}}");
        View shown = container.getChildAt(0);
        BannerAdHelper.refreshBannerAd();
        AdTests.idle(100);
        assertSame(shown, container.getChildAt(0));
    }

    /** AD4: a timer refresh after the slot got a unit id that names no layer leaves the banner. */
    @Test
    public void timerRefreshOfUnitWithoutLayerIsSkipped() throws Exception {
        FrameLayout container = bannerInContainer("{}");
        // An empty unit id maps to the empty layer id, as the last test in the next file shows.
        BannerAd.showBanner("", container);
        // A last refresh time of 0 makes the timer's interval already passed when 61 s of looper
        // time run.
        BannerAdHelper.sLastRefreshTime = 0;
        AdTests.idle(61000);
        assertEquals(1, container.getChildCount());
    }
}
