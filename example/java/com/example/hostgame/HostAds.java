package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;
import com.talnero.ads.openapi.ShareItAd;
import com.talnero.stubserver.AdConfigEndpoints;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import shareit.ad.cloud2.CloudConfigFetcher;

/** What the host game does in the ad runs: starts the ad SDK and prints the ad callbacks it gets. */
final class HostAds {
    /**
     * Only static helpers; never instantiated.
     */
    private HostAds() {
    }

    /** The game's manifest names its ad app id; the ad SDK starts against the stub server, then the launcher activity. */
    static HostGameActivity start() {
        // The launcher entry goes in first, so the launch after init finds HostGameActivity.
        HostRuntime.registerLauncher();
        PackageInfo info = shadowOf(HostRuntime.app().getPackageManager()).getInternalMutablePackageInfo(HostRuntime.app().getPackageName());
        // A fresh package record can have no meta-data Bundle; one is made so putString has
        // somewhere to write.
        if (info.applicationInfo.metaData == null)
            info.applicationInfo.metaData = new Bundle();
        // The app id goes into the manifest meta-data before ShareItAd.init, so init sees it.
        info.applicationInfo.metaData.putString("com.talnero.ads.KEY_APP_ID", "hostgame");
        // Points the cloud config fetch at the stub server; it must be set before init so the
        // first sync goes there.
        CloudConfigFetcher.cloudUrl = HostRuntime.server().baseUrl() + AdConfigEndpoints.PATH;
        ShareItAd.init(HostRuntime.app(), null);
        // The launcher activity comes up only after the SDK has started.
        return HostRuntime.launch().get();
    }

    /** Loads the unit for show, as a rewarded ad or an interstitial. */
    static void load(String unit, boolean rewarded, IAdLoadListener listener) {
        if (rewarded)
            RewardedAd.loadAd(unit, listener);
        else
            InterstitialAd.loadAd(unit, listener);
    }

    /** Shows the ad a load handed over, as a rewarded ad or an interstitial. */
    static void show(AdWrapper ad, boolean rewarded, IAdShowListener listener) {
        if (rewarded)
            RewardedAd.showAd(ad, listener);
        else
            InterstitialAd.showAd(ad, listener);
    }

    /**
     * The game's load callbacks: prints each (with the ad's class when adClass), then hands the unit
     * and the loaded ad, or null on an error, to outcome.
     */
    static IAdLoadListener loadListener(final String part, final boolean adClass, final BiConsumer<String, AdWrapper> outcome) {
        return new IAdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper adWrapper) {
                // Network and ad id come from the inner wrapper; the ad's class is appended only
                // when adClass is true.
                HostRuntime.print(part, "onAdLoaded " + unitId + " network=" + adWrapper.getAdWrapper().getSourceName()
                        + " ad=" + adWrapper.getAdWrapper().request.adId
                        + (adClass ? " (" + adWrapper.getAdWrapper().getAd().getClass().getSimpleName() + ")" : ""));
                outcome.accept(unitId, adWrapper);
            }

            @Override
            public void onAdError(String unitId, AdException error) {
                HostRuntime.print(part, "onAdError " + unitId + " " + error.getMessage());
                // A null ad is how outcome learns the load failed, so every outcome must accept
                // null.
                outcome.accept(unitId, null);
            }
        };
    }

    /** The game's show callbacks: prints each; ended hears the unit when its ad closed or failed to show. */
    static IAdShowListener showListener(final String part, final Consumer<String> ended) {
        return new IAdShowListener() {
            @Override
            public void onAdImpression(String unitId, String network) {
                HostRuntime.print(part, "onAdImpression " + unitId + " network=" + network);
            }

            @Override
            public void onAdClicked(String unitId, String network) {
                HostRuntime.print(part, "onAdClicked " + unitId + " network=" + network);
            }

            @Override
            public void onAdRewarded(String unitId, String network) {
                HostRuntime.print(part, "onAdRewarded " + unitId + " network=" + network);
            }

            @Override
            public void onAdClosed(String unitId, String network, boolean hasRewarded) {
                HostRuntime.print(part, "onAdClosed " + unitId + " network=" + network + " rewarded=" + hasRewarded);
                // Both the close and the show failure end the ad, so a caller waiting on ended is
                // released either way.
                ended.accept(unitId);
            }

            @Override
            public void onAdShowFailed(String unitId, AdException error) {
                HostRuntime.print(part, "onAdShowFailed " + unitId + " " + error.getMessage());
                ended.accept(unitId);
            }
        };
    }

    /** The views a banner container holds, each as label names it, with its size. */
    static String describe(ViewGroup group, Function<View, String> label) {
        // A missing container gives a line of text rather than an exception.
        if (group == null)
            return "no banner container";
        StringBuilder out = new StringBuilder(group.getChildCount() + " view(s)");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Sizes are the raw layout params, so MATCH_PARENT prints as -1 and WRAP_CONTENT as
            // -2, not measured pixels.
            out.append(" [").append(label.apply(child)).append(" ").append(child.getLayoutParams().width).append("x")
                    .append(child.getLayoutParams().height).append("px]");
        }
        return out.toString();
    }
}
