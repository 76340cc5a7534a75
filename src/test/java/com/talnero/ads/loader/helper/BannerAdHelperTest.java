package com.talnero.ads.loader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.talnero.admediation.R;
import com.talnero.ads.ad.BannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shareit.ad.AdTests;
import shareit.ad.init.ActivityHolder;

/** AD4: banners in the activity at a gravity and in the game's container. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdHelperTest {

    @Test
    public void bannerShowsAndHides() throws Exception {
        AdTests.start(AdTests.hostConfig("{}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHolder.activity = activity;

        BannerAd.showBanner("banner_main", activity, BannerAd.TOP);
        AdTests.idle(100);
        FrameLayout slot = activity.findViewById(R.id.banner_view);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) slot.getLayoutParams()).gravity);
        assertTrue(slot.getChildAt(0) instanceof AppLovinAdView);

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        BannerAd.showBanner("banner_main", container);
        AdTests.idle(100);
        assertEquals(0, slot.getChildCount());
        assertEquals(1, container.getChildCount());
        assertTrue(AdTests.events("AD_Showed").toString().contains("Pair{unit_id banner_main}"));

        BannerAd.hiddenBannerAd();
        assertEquals(0, container.getChildCount());
    }
}
