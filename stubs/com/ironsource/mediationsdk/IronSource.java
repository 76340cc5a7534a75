/*
 * Stand-in for the IronSource mediation SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a load answers with an ad, or with an error for an empty
 * placement; a shown ad fires opened, then rewarded (rewarded video) and closed. The app key, user
 * id, consent, debug switch and activity lifecycle are taken and not kept.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Readiness lives in two process-wide sets of placement ids. A successful load adds the id, and a
 * show removes it before posting, so a second show with no new load reports ERROR_CODE_NOT_LOADED.
 * Callbacks go to whichever listener is set when the posted runnable runs, and a show posted with
 * no listener set is dropped. Click and left-application callbacks never fire, and a banner
 * reports presented as soon as it loads while attached to a window, or else when it is attached
 * later.
 */
public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    static ISDemandOnlyInterstitialListener interstitialListener;
    static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    static final Set<String> readyInterstitials = new HashSet<>();
    static final Set<String> readyRewardedVideos = new HashSet<>();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setUserId(String id) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /** There is no advertising-id service here, so there is no id. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void initISDemandOnly(Activity activity, String key, AD_UNIT... units) {
    }

    public static void init(Activity activity, String key, AD_UNIT... units) {
    }

    public static void setConsent(boolean value) {
    }

    public static void setAdaptersDebug(boolean value) {
    }

    // ---- demand-only interstitial

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String placementId) {
        return readyInterstitials.contains(placementId);
    }

    public static void loadISDemandOnlyInterstitial(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (TextUtils.isEmpty(placementId)) {
                    if (l != null)
                        l.onInterstitialAdLoadFailed(placementId, new IronSourceError(IronSourceError.ERROR_CODE_EMPTY_PLACEMENT, "empty placement id"));
                    return;
                }
                readyInterstitials.add(placementId);
                if (l != null)
                    l.onInterstitialAdReady(placementId);
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String placementId) {
        final boolean ready = readyInterstitials.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (l == null)
                    return;
                if (!ready) {
                    l.onInterstitialAdShowFailed(placementId, new IronSourceError(IronSourceError.ERROR_CODE_NOT_LOADED, "no loaded ad"));
                    return;
                }
                l.onInterstitialAdOpened(placementId);
                l.onInterstitialAdClosed(placementId);
            }
        });
    }

    // ---- demand-only rewarded video

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String placementId) {
        return readyRewardedVideos.contains(placementId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
                if (TextUtils.isEmpty(placementId)) {
                    if (l != null)
                        l.onRewardedVideoAdLoadFailed(placementId, new IronSourceError(IronSourceError.ERROR_CODE_EMPTY_PLACEMENT, "empty placement id"));
                    return;
                }
                readyRewardedVideos.add(placementId);
                if (l != null)
                    l.onRewardedVideoAdLoadSuccess(placementId);
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String placementId) {
        final boolean ready = readyRewardedVideos.remove(placementId);
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener l = rewardedVideoListener;
                if (l == null)
                    return;
                if (!ready) {
                    l.onRewardedVideoAdShowFailed(placementId, new IronSourceError(IronSourceError.ERROR_CODE_NOT_LOADED, "no loaded ad"));
                    return;
                }
                l.onRewardedVideoAdOpened(placementId);
                l.onRewardedVideoAdRewarded(placementId);
                l.onRewardedVideoAdClosed(placementId);
            }
        });
    }

    // ---- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        if (activity == null)
            return null;
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout layout, final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (layout == null)
                    return;
                if (TextUtils.isEmpty(placementId)) {
                    if (layout.bannerListener != null)
                        layout.bannerListener.onBannerAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_EMPTY_PLACEMENT, "empty placement id"));
                    return;
                }
                layout.showAd(placementId);
                if (layout.bannerListener != null)
                    layout.bannerListener.onBannerAdLoaded();
                layout.presentIfShown();
            }
        });
    }
}
