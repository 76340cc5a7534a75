/*
 * Static facade for interstitial ads keyed by a portal string, delegating every call to
 * FullScreenAdHelper with TYPE_AD. isAdReady checks the cache, loadAd starts a load, and showAd
 * shows either by portal or from an AdWrapper already loaded. The shorter overloads fill defaults,
 * an empty scene or a null listener, and call the fuller ones.
 */
package com.talnero.ads.ad;

import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.FullScreenAdHelper;

import shareit.ad.loader.AdLogger;

public class InterstitialAd {

    public static final String TAG = "InterstitialAd";
    /**
     * Passed on every FullScreenAdHelper call; RewardedAd passes a different value through the
     * same helper.
     */
    public static final int TYPE_AD = 5;

    /**
     * 判断是否有广告缓存
     *
     * @return true 有缓存，false 无缓存
     */
    public static boolean isAdReady(final String portal) {
        return isAdReady(portal, "");
    }

    public static boolean isAdReady(final String portal, String scene) {
        // Passes null as the sub-portal, where RewardedAd's default is an empty string.
        boolean isAdReady = FullScreenAdHelper.hasFullScreenAdCache(portal, TYPE_AD, scene, null);
        AdLogger.logDebug(TAG, "#isAdReady  unitId = " + portal + ", isAdReady =" + isAdReady + " scene = " + scene);
        return isAdReady;
    }

    public static void loadAd(final String portal) {
        loadAd(portal, null);
    }

    public static void loadAd(final String portal, IAdLoadListener adLoadListener) {
        // A listener implies a load for show; without one it is a plain
        // preload.
        loadAd(portal, adLoadListener, adLoadListener != null);
    }

    public static void showAd(final String portal, IAdShowListener adShowListener) {
        AdLogger.logDebug(TAG, "#showAd unitId = " + portal + ", adListener = " + adShowListener);
        FullScreenAdHelper.showFullScreenAd(portal, adShowListener, TYPE_AD);
    }

    /**
     * 加载广告
     * @param portal
     * @param adLoadListener
     */
    public static void loadAd(final String portal, IAdLoadListener adLoadListener, boolean isLoadForShow) {
        AdLogger.logDebug(TAG, "#loadAd unitId = " + portal + ", adListener = " + adLoadListener + ", isLoadForShow = " + isLoadForShow);

        FullScreenAdHelper.loadFullScreenAd(portal, adLoadListener, TYPE_AD, isLoadForShow);
    }


    /**
     * 展示已加载的广告，无效时回调失败并自动加载
     */
    public static void showAd(final AdWrapper adWrapper, IAdShowListener adShowListener) {
        if (adWrapper == null || !adWrapper.getAdWrapper().isValid()) {
            if (adShowListener != null) {
                adShowListener.onAdShowFailed("", new AdException(9015));
            }
            FullScreenAdHelper.loadAuto(TYPE_AD, "showing");

            return;
        }

        AdLogger.logDebug(TAG, "#showAd adWrapper = " + adWrapper + ", adListener = " + adShowListener);
        FullScreenAdHelper.showFullScreenAd(adWrapper.getAdWrapper(), adShowListener, TYPE_AD);
    }
}
