/*
 * Static facade for rewarded ads keyed by a portal string, delegating to FullScreenAdHelper with
 * TYPE_AD, and also reporting badge views through AdLoadStats. isAdReady checks the cache for a
 * portal, scene and sub-portal, loadAd starts a load, and showAd shows by portal or from a loaded
 * AdWrapper. The shorter overloads fill an empty scene and sub-portal or a null listener and call
 * the fuller ones.
 */
package com.talnero.ads.ad;

import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.FullScreenAdHelper;

import shareit.ad.loader.AdLogger;
import shareit.ad.stats.AdLoadStats;

public class RewardedAd {
    public static final String TAG = "RewardedAd";

    public static final int TYPE_AD = 15;

    /**
     * 判断是否有广告缓存
     *
     * @return true 有缓存，false 无缓存
     */
    public static boolean isAdReady(final String portal) {
        return isAdReady(portal, "");
    }

    public static boolean isAdReady(final String portal, String scene) {
        return isAdReady(portal, scene, "");
    }

    /**
     * The full cache check; the one- and two-argument forms pass empty strings for the missing
     * scene and sub-portal.
     */
    public static boolean isAdReady(final String portal, String scene, String subPortal) {
        boolean isAdReady = FullScreenAdHelper.hasFullScreenAdCache(portal, TYPE_AD, scene, subPortal);
        AdLogger.logDebug(TAG, "#isAdReady unitId = " + portal+ " ,isAdReady =" + isAdReady
                + ", scene = " + scene + ", subPortal = " + subPortal);
        return isAdReady;
    }

    public static void loadAd(final String portal) {
        loadAd(portal, null);
    }

    public static void loadAd(final String portal, IAdLoadListener adLoadListener) {
        // As in InterstitialAd, a non-null listener marks the load as one meant for showing.
        loadAd(portal, adLoadListener, adLoadListener != null);
    }

    public static void loadAd(final String portal, IAdLoadListener adLoadListener, boolean isLoadForShow) {
        AdLogger.logDebug(TAG, "#loadAd unitId = " + portal+ ", adListener = "
                + adLoadListener + ", isLoadForShow =" + isLoadForShow);

        FullScreenAdHelper.loadFullScreenAd(portal, adLoadListener, TYPE_AD, isLoadForShow);
    }

    public static void showAd(final String portal, IAdShowListener adShowListener) {
        AdLogger.logDebug(TAG, "#showAd unitId = " + portal + ", adListener = " + adShowListener);

        FullScreenAdHelper.showFullScreenAd(portal, adShowListener, TYPE_AD);
    }

    /**
     * 展示已加载的广告，无效时回调失败并自动加载
     */
    public static void showAd(final AdWrapper adWrapper, IAdShowListener adShowListener) {
        // Invalid or missing ads fail the listener with AdException(9015) and start loadAuto with
        // "showing", then return without showing.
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

    /**
     * 当广告角标在外层出现时，统计一次展示
     */
    public static void showRewardedBadgeView(final String scene, final String... subPortals) {
        if(subPortals == null || subPortals.length == 0) {
            AdLogger.logDebug(TAG, "#showRewardedBadgeView scene = " + scene);
            AdLoadStats.reportRewardedBadge(scene, "");
        } else {
            for (int i = 0, length =  subPortals.length; i < length; i++) {
                String subPortal = subPortals[i];
                AdLogger.logDebug(TAG, "#showRewardedBadgeView scene = " + scene
                        + " , subPortal = " + subPortal);
                AdLoadStats.reportRewardedBadge(scene, subPortal);
            }
        }
     }
}
