package com.example.hostgame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.loader.helper.AdColonyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSource;

/**
 * The host game gets Fyber, IronSource, MoPub and AdColony ads (AD7, AD9, AD11, AD12) through the
 * public API: the stub server's ad config names one network per unit (fyber_itl, ironsource_rwd,
 * mopub_banner, ...). Each network's interstitial and rewarded ad is loaded and shown, its banner
 * shown in a game container and tapped.
 * instrumentedPackages gives this run its own sandbox: a fresh process for the SDK's static state,
 * as a new launch of the game would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.hostgame.adnetworksb"})
public class AdNetworksBRun {
    private static final String PART = "ad networks B";
    private static final String[] NETWORKS = {"fyber", "ironsource", "mopub", "adcolony"};
    // The ad the current unit's load handed over. Reset before each load.
    private AdWrapper loaded;

    @Test
    public void adNetworksRun() throws Exception {
        HostGameActivity activity = HostAds.start();
        // Also waits for the synced config's AdColony zone ids, which are printed below.
        HostRuntime.waitFor(() -> ActivityHolder.isInitialized() && CloudConfig.hasGameAdConfig() && !AdColonyHelper.getZoneIds().isEmpty());
        for (AdSource source : AdSource.values())
            HostRuntime.print(PART, "network " + source.name + " supported=" + source.supported + " initialized=" + source.initialized
                    + " app_key=" + CloudConfig.getAppKey(source.name));
        HostRuntime.print(PART, "AdColony zone ids saved from the synced config: [" + AdColonyHelper.getZoneIds() + "]");

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, new FrameLayout.LayoutParams(-1, 200));

        // Per network: interstitial, rewarded, then banner. For example, fyber gives fyber_itl,
        // fyber_rwd and fyber_banner.
        for (String network : NETWORKS) {
            loadAndShow(network + "_itl", false);
            loadAndShow(network + "_rwd", true);

            // banner in the game's container, seen and tapped
            ShadowLog.clear();
            // The log was cleared just above, so the BannerAdHelper lines read below come from
            // this banner only.
            BannerAd.showBanner(network + "_banner", container);
            HostRuntime.idle(1000);
            HostRuntime.print(PART, "banner " + network + "_banner in game container: " + describe(container));
            // null when nothing in the container takes clicks; then no tap is made.
            View tapped = tapTarget(container);
            if (tapped != null) {
                HostRuntime.print(PART, "banner " + network + "_banner: the player taps its " + tapped.getClass().getSimpleName());
                tapped.performClick();
                HostRuntime.idle(100);
            }
            // Only the callback lines, which start with onAd, are printed.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerAdHelper"))
                if (item.msg.startsWith("onAd"))
                    HostRuntime.print(PART, "banner " + network + "_banner: BannerAdHelper got " + item.msg);
            BannerAd.hiddenBannerAd();
            HostRuntime.idle(100);
        }

        // Prints "no manager" when getPersonalInformationManager returns null.
        HostRuntime.print(PART, "MoPub consent: AdConfig.canCollectData=" + AdConfig.getInstance().canCollectData()
                + ", MoPub personal info manager can collect=" + (MoPub.getPersonalInformationManager() == null ? "no manager"
                : MoPub.getPersonalInformationManager().canCollectPersonalInformation()));
    }

    /** Loads the unit for show, then shows the ad the load handed over. */
    private void loadAndShow(String unit, boolean rewarded) {
        // Reset so a failed load does not fall through to showing the previous unit's ad.
        loaded = null;
        HostAds.load(unit, rewarded, HostAds.loadListener(PART, false, (unitId, adWrapper) -> {
            if (adWrapper != null)
                loaded = adWrapper;
        }));
        // A fixed 1 s wait, not a wait on the callback. A load that hands over its ad later than
        // that is not shown.
        HostRuntime.idle(1000);
        if (loaded == null)
            return;
        HostAds.show(loaded, rewarded, HostAds.showListener(PART, unitId -> {
        }));
        HostRuntime.idle(1000);
    }

    private static String describe(ViewGroup group) {
        return HostAds.describe(group, child -> {
            TextView text = findText(child);
            return child.getClass().getSimpleName() + (text == null ? "" : " \"" + text.getText() + "\"");
        });
    }

    /** The view a tap on the banner lands on: the innermost one that takes clicks, as touch dispatch finds it. */
    private static View tapTarget(View view) {
        if (view instanceof ViewGroup) {
            // Last child first: later children are drawn on top and are offered a touch first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = tapTarget(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        // A group with its own click listener is returned only when none of its descendants takes
        // clicks.
        return view.hasOnClickListeners() ? view : null;
    }

    private static TextView findText(View view) {
        // Follows first children only. An empty group or a non-text leaf gives null.
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
            return findText(((ViewGroup) view).getChildAt(0));
        return null;
    }
}
