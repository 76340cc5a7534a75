package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.admediation.R;
import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.BannerAd;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;
import com.talnero.ads.openapi.ShareItAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud2.CloudConfigFetcher;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSource;

/**
 * The host gets ads of Facebook Audience Network (AD8), AdMob (AD10) and Unity Ads (AD6) through
 * the public ad API; the stub server's ad config names one network per unit (fb_*, admob_*,
 * unity_banner). Prints the game's callbacks and what the networks' loaders logged.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksARun {
    private static final String PART = "ad-networks-a";
    /** Log tags of the loaders and helpers of these networks. */
    private static final String[] TAGS = {"AD.Loader.FbItl", "AD.Loader.Facebook", "AD.Loader.FbBanner", "AD.Loader.FBNBanner",
            "AD.Loader.FbRwd", "AD.Loader.AdMobItl", "AD.Loader.UnityAdsBanner", "UnityAdsHelper", "BannerAdHelper"};

    private final Map<String, AdWrapper> loaded = new HashMap<>();
    private final Map<String, String> ended = new HashMap<>();
    private int logsSeen;

    @Test
    public void adNetworksRun() throws Exception {
        HostRuntime.registerLauncher();
        PackageInfo info = shadowOf(HostRuntime.app().getPackageManager()).getInternalMutablePackageInfo(HostRuntime.app().getPackageName());
        if (info.applicationInfo.metaData == null)
            info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.talnero.ads.KEY_APP_ID", "hostgame");
        CloudConfigFetcher.cloudUrl = HostRuntime.server().baseUrl() + "/omc";

        ShareItAd.init(HostRuntime.app(), null);
        HostGameActivity activity = HostRuntime.launch().get();
        waitFor(() -> ActivityHolder.isInitialized() && CloudConfig.hasGameAdConfig());
        for (AdSource source : new AdSource[]{AdSource.FACEBOOK, AdSource.ADMOB, AdSource.UNITYADS})
            HostRuntime.print(PART, "network " + source.name + " supported=" + source.supported + " initialized=" + source.initialized);
        logsSeen = ShadowLog.getLogs().size();

        // AD8 Facebook Audience Network: interstitial, rewarded, banner, native, native banner
        loadAndShow("fb_itl", false);
        loadAndShow("fb_rwd", true);
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container, new FrameLayout.LayoutParams(-1, 200));
        for (String unit : new String[]{"fb_banner", "fb_native", "fb_nbanner"}) {
            BannerAd.showBanner(unit, container);
            waitFor(() -> container.getChildCount() > 0 || logged("onAdLoaded"));
            HostRuntime.idle(200);
            HostRuntime.print(PART, "banner " + unit + " in game container: " + describe(container));
            printLogs();
            BannerAd.hiddenBannerAd();
            HostRuntime.idle(100);
        }

        // AD10 AdMob interstitial, and a unit whose AdMob entry has no ad unit id
        loadAndShow("admob_itl", false);
        InterstitialAd.loadAd("admob_no_unit", loadListener());
        waitFor(() -> ended.containsKey("admob_no_unit"));
        printLogs();

        // AD6 Unity Ads banner at the bottom of the activity, then hidden (UnityBanners.destroy)
        BannerAd.showBanner("unity_banner", activity, BannerAd.BOTTOM);
        waitFor(() -> logged("onUnityBannerShow"));
        ViewGroup slot = activity.findViewById(R.id.banner_view);
        HostRuntime.print(PART, "banner unity_banner in activity: " + describe(slot));
        printLogs();
        BannerAd.hiddenBannerAd();
        HostRuntime.idle(100);
        HostRuntime.print(PART, "banner unity_banner after hide: " + describe(slot));
        printLogs();
    }

    /** Loads the unit for show, then shows the ad the load handed over. */
    private void loadAndShow(final String unit, boolean rewarded) throws InterruptedException {
        if (rewarded)
            RewardedAd.loadAd(unit, loadListener());
        else
            InterstitialAd.loadAd(unit, loadListener());
        waitFor(() -> loaded.containsKey(unit) || ended.containsKey(unit));
        printLogs();
        AdWrapper wrapper = loaded.get(unit);
        if (wrapper == null)
            return;
        if (rewarded)
            RewardedAd.showAd(wrapper, showListener());
        else
            InterstitialAd.showAd(wrapper, showListener());
        waitFor(() -> ended.containsKey(unit));
        printLogs();
    }

    private IAdLoadListener loadListener() {
        return new IAdLoadListener() {
            @Override
            public void onAdLoaded(String unitId, AdWrapper adWrapper) {
                HostRuntime.print(PART, "onAdLoaded " + unitId + " network=" + adWrapper.getAdWrapper().getSourceName()
                        + " ad=" + adWrapper.getAdWrapper().request.adId + " (" + adWrapper.getAdWrapper().getAd().getClass().getSimpleName() + ")");
                loaded.put(unitId, adWrapper);
            }

            @Override
            public void onAdError(String unitId, AdException error) {
                HostRuntime.print(PART, "onAdError " + unitId + " " + error.getMessage());
                ended.put(unitId, "error");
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
                ended.put(unitId, "closed");
            }

            @Override
            public void onAdShowFailed(String unitId, AdException error) {
                HostRuntime.print(PART, "onAdShowFailed " + unitId + " " + error.getMessage());
                ended.put(unitId, "failed");
            }
        };
    }

    /** True when one of the networks' loaders logged text since the last printLogs. */
    private boolean logged(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsSeen; i < logs.size(); i++)
            if (isOurs(logs.get(i)) && logs.get(i).msg.contains(text))
                return true;
        return false;
    }

    /** Prints what the networks' loaders and helpers logged since the last call. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logsSeen; i < logs.size(); i++) {
            if (isOurs(logs.get(i)))
                HostRuntime.print(PART, "  log " + logs.get(i).tag + ": " + logs.get(i).msg);
        }
        logsSeen = logs.size();
    }

    private static boolean isOurs(ShadowLog.LogItem item) {
        for (String tag : TAGS)
            if (tag.equals(item.tag))
                return true;
        return false;
    }

    private static String describe(ViewGroup group) {
        if (group == null)
            return "no banner container";
        StringBuilder out = new StringBuilder(group.getChildCount() + " view(s)");
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            out.append(" [").append(child.getClass().getName()).append(" ").append(child.getLayoutParams().width).append("x")
                    .append(child.getLayoutParams().height).append("px]");
        }
        return out.toString();
    }

    /** Lets looper time pass while the networks' load threads run. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            HostRuntime.idle(50);
            Thread.sleep(25);
        }
        HostRuntime.idle(50);
    }
}
