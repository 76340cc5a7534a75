package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.ads.openapi.ShareItAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud2.CloudConfigFetcher;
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
    private AdWrapper loaded;

    @Test
    public void adNetworksRun() throws Exception {
        HostRuntime.registerLauncher();
        // the game's manifest names its ad app id
        PackageInfo info = shadowOf(HostRuntime.app().getPackageManager()).getInternalMutablePackageInfo(HostRuntime.app().getPackageName());
        if (info.applicationInfo.metaData == null)
            info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.talnero.ads.KEY_APP_ID", "hostgame");
        CloudConfigFetcher.cloudUrl = HostRuntime.server().baseUrl() + "/omc";

        ShareItAd.init(HostRuntime.app(), null);
        HostGameActivity activity = HostRuntime.launch().get();
        waitFor(() -> ActivityHolder.isInitialized() && CloudConfig.hasGameAdConfig());
        for (AdSource source : AdSource.values())
            HostRuntime.print(PART, "network " + source.name + " supported=" + source.supported + " initialized=" + source.initialized
                    + " app_key=" + CloudConfig.getAppKey(source.name));
        HostRuntime.print(PART, "AdColony zone ids saved from the synced config: [" + AdColonyHelper.getZoneIds() + "]");

        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, new FrameLayout.LayoutParams(-1, 200));

        for (String network : NETWORKS) {
            // interstitial: load for show, then show the loaded ad
            loaded = null;
            InterstitialAd.loadAd(network + "_itl", loadListener());
            idle(1000);
            if (loaded != null) {
                InterstitialAd.showAd(loaded, showListener());
                idle(1000);
            }

            // rewarded
            loaded = null;
            RewardedAd.loadAd(network + "_rwd", loadListener());
            idle(1000);
            if (loaded != null) {
                RewardedAd.showAd(loaded, showListener());
                idle(1000);
            }

            // banner in the game's container, seen and tapped
            ShadowLog.clear();
            BannerAd.showBanner(network + "_banner", container);
            idle(1000);
            HostRuntime.print(PART, "banner " + network + "_banner in game container: " + describe(container));
            View tapped = tapTarget(container);
            if (tapped != null) {
                HostRuntime.print(PART, "banner " + network + "_banner: the player taps its " + tapped.getClass().getSimpleName());
                tapped.performClick();
                idle(100);
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BannerAdHelper"))
                if (item.msg.startsWith("onAd"))
                    HostRuntime.print(PART, "banner " + network + "_banner: BannerAdHelper got " + item.msg);
            BannerAd.hiddenBannerAd();
            idle(100);
        }

        HostRuntime.print(PART, "MoPub consent: AdConfig.canCollectData=" + AdConfig.getInstance().canCollectData()
                + ", MoPub personal info manager can collect=" + (MoPub.getPersonalInformationManager() == null ? "no manager"
                : MoPub.getPersonalInformationManager().canCollectPersonalInformation()));
    }

    private IAdLoadListener loadListener() {
        return new IAdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper adWrapper) {
                HostRuntime.print(PART, "onAdLoaded " + unitId + " network=" + adWrapper.getAdWrapper().getSourceName()
                        + " ad=" + adWrapper.getAdWrapper().request.adId);
                loaded = adWrapper;
            }

            @Override
            public void onAdError(String unitId, AdException error) {
                HostRuntime.print(PART, "onAdError " + unitId + " " + error.getMessage());
            }
        };
    }

    private IAdShowListener showListener() {
        return new IAdShowListener() {
            @Override
            public void onAdImpression(String unitId, String network) {
                HostRuntime.print(PART, "onAdImpression " + unitId + " network=" + network);
            }

            @Override
            public void onAdClicked(String unitId, String network) {
                HostRuntime.print(PART, "onAdClicked " + unitId + " network=" + network);
            }

            @Override
            public void onAdRewarded(String unitId, String network) {
                HostRuntime.print(PART, "onAdRewarded " + unitId + " network=" + network);
            }

            @Override
            public void onAdClosed(String unitId, String network, boolean hasRewarded) {
                HostRuntime.print(PART, "onAdClosed " + unitId + " network=" + network + " rewarded=" + hasRewarded);
            }

            @Override
            public void onAdShowFailed(String unitId, AdException error) {
                HostRuntime.print(PART, "onAdShowFailed " + unitId + " " + error.getMessage());
            }
        };
    }

    private static String describe(ViewGroup group) {
        StringBuilder out = new StringBuilder(group.getChildCount() + " view(s)");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            out.append(" [").append(child.getClass().getSimpleName());
            TextView text = findText(child);
            if (text != null)
                out.append(" \"").append(text.getText()).append("\"");
            out.append(" ").append(child.getLayoutParams().width).append("x").append(child.getLayoutParams().height).append("px]");
        }
        return out.toString();
    }

    /** The view a tap on the banner lands on: the innermost one that takes clicks, as touch dispatch finds it. */
    private static View tapTarget(View view) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = tapTarget(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)
            return findText(((ViewGroup) view).getChildAt(0));
        return null;
    }

    private static void idle(long millis) {
        HostRuntime.idle(millis);
    }

    /** Lets looper time pass while the SDK's worker threads run (the config sync talks to the stub server). */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            HostRuntime.idle(50);
            Thread.sleep(25);
        }
        HostRuntime.idle(50);
    }
}
