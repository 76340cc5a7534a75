/*
 * Loads, shows and periodically replaces one banner ad, keeping all state in static fields shared
 * by every caller. loadBannerAd records the unit id and container, reads refresh settings from
 * CloudConfig, asks AdWrapperCache to load the layer and starts a main-looper timer. Timer ticks
 * and refreshBannerAd both go through tryToRefreshBannerAd, which skips a reload when the current
 * banner was shown too recently. Loaded ads pass through showBannerAd to the main thread, where
 * showBanner swaps the view into the container and preloads the next ad. hiddenBannerAd stops the
 * timer and clears the container, the unit id and the single-instance source.
 */
package com.talnero.ads.loader.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Assert;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.net.NetUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import shareit.ad.config.AdActionListener;
import shareit.ad.base.AdPreloadListener;
import shareit.ad.cloud.CloudConfig;
import shareit.ad.config.AdConfig;
import shareit.ad.config.AdGroupLoadListener;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.init.ActivityHolder;
import shareit.ad.layer.AdDetail;
import shareit.ad.layer.AdLayer;
import shareit.ad.manager.AdWrapperCache;
import shareit.ad.loader.AdLayerParser;
import shareit.ad.stats.AdStatsReporter;

/**
 * Callers share one banner slot, so a second loadBannerAd with another container replaces the
 * first.
 */
public class BannerAdHelper {
    public final static String TAG = "BannerAdHelper";
    /**
     * 单实例广告源名称
     */
    public final static String DEFAULT_SINGLE_AD_SOURCE = "unityadsbanner-320x50";
    /**
     * 查询缓存前缀拼接的layer id
     */
    public static final String PREFIX_LAYER_ID = "ad:layer_";
    /**
     * banner 广告配置id
     */
    public static String sUnitId;
    /**
     * 显示Banner的容器
     */
    public static ViewGroup sContainer;
    /**
     * banner数据对象
     */
    public static AdViewProvider mBannerAd;
    /**
     * 当前是否在显示banner
     */
    public static boolean sIsShowBanner;
    /**
     * 定时器使能标识
     */
    public static boolean mTimerEnable = true;
    /**
     * 标准大小
     */
    public static final int STANDARD_BANNER_SIZE_HEIGHT = 50;
    /**
     * 大尺寸
     */
    public static final int LARGE_BANNER_SIZE_HEIGHT = 90;
    /**
     * 标准手机大小
     */
    public static final int STANDARD_SCREEN_BANNER_WIDTH = 320;
    /**
     * 大手机大小
     */
    public static final int LARGE_SCREEN_BANNER_WIDTH = 728;
    /**
     * 定时器HandlerMessage标示
     */
    public static final int TIMER_MESSAGE = 999;
    /**
     * banner上次刷新的时间戳
     */
    public static long sLastRefreshTime;
    /**
     * 用于timer 刷新banner的handle
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A tick only refreshes while both flags are set; hiddenBanner clears mTimerEnable, so
            // a message already queued does nothing after hiding.
            if (msg.what == TIMER_MESSAGE && mTimerEnable && sTimerRefreshEnable) {
                Logger.d(TAG, "timer send message.");
                //立即刷新
                tryToRefreshBannerAd(sUnitId, sContainer);
                //把历史延时拉取消息移除
                mHandler.removeMessages(TIMER_MESSAGE);
                // Rescheduling after each attempt makes the tick repeat every sRefreshInterval,
                // even when tryToRefreshBannerAd skips the reload because of the show interval.
                mHandler.sendEmptyMessageDelayed(TIMER_MESSAGE, sRefreshInterval);
            }
        }
    };
    /**
     * Gates refreshBannerAd, the refresh triggered from outside the timer; set from the "life"
     * part of refreshType.
     */
    public static boolean sLifeRefreshEnable = true;
    /**
     * Gates the timer, both in startTimer and on each tick; set from the "time" part of
     * refreshType.
     */
    public static boolean sTimerRefreshEnable = true;
    /**
     * Timer period in milliseconds, 60 s by default; initBannerRefreshConfig overwrites it with
     * refreshInterval seconds times 1000.
     */
    public static int sRefreshInterval = 1 * 60 * 1000;
    /**
     * Minimum milliseconds between showing a banner and reloading it, measured from
     * sLastRefreshTime in tryToRefreshBannerAd.
     */
    public static int sShowInterval = 40 * 1000;
    /**
     * Prefix of the ad source shown last, kept only while that source is in the single_ad_source
     * config; empty after a destroy.
     */
    public static String sShowingBannerAdPrefix;

    /**
     * 记录当前展示的广告源，不在单实例广告源配置中时销毁单实例广告
     *
     * @param adWrapper 广告数据
     */
    public static void disposeSingleAdSource(AdResult adWrapper) {
        // Results that are not AdDetail carry no prefix, so the recorded source and any
        // single-instance ad stay as they are.
        if (!(adWrapper instanceof AdDetail)) return;
        AdDetail adDetail = (AdDetail) adWrapper;
        sShowingBannerAdPrefix = adDetail.getPrefix();
        // The check is a substring test on the config string, so with the default config a prefix
        // such as "unityads" counts as single-instance. Otherwise the destroy also resets the
        // prefix just stored to empty.
        if (!CloudConfig.getStringWithDefault(ObjectStore.getContext(), "single_ad_source", DEFAULT_SINGLE_AD_SOURCE)
                .contains(sShowingBannerAdPrefix)) {
            singleBannerAdDestroy();
        }
    }

    /**
     * 获取删格banner广告宽度
     */
    public static int getBannerAdWidth() {
        // At density 2.0 the standard 320 dp width becomes 640 px, and the large 728 dp width
        // becomes 1456 px.
        boolean isLarge = isLargeScreen();
        int size = isLarge ? LARGE_SCREEN_BANNER_WIDTH : STANDARD_SCREEN_BANNER_WIDTH;
        return dip2px(size);
    }

    /**
     * 获取banner广告高度
     */
    public static int getBannerAdHeight() {
        // Height is 90 dp on large screens and 50 dp otherwise; at density 3.0 that is 270 or 150
        // px.
        boolean isLarge = isLargeScreen();
        int size = isLarge ? LARGE_BANNER_SIZE_HEIGHT : STANDARD_BANNER_SIZE_HEIGHT;
        return dip2px(size);
    }

    public static boolean isLargeScreen() {
        Resources resources = ObjectStore.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Sizes are in dp. A 1080x1920 px screen at density 2.625 is about 411x731 dp: the height
        // passes but the width fails, so it is not large. A 1600x2560 screen at density 2.0 is
        // 800x1280 dp and counts as large.
        float screenHeight = dm.heightPixels / dm.density;
        float screenWidth = dm.widthPixels / dm.density;
        return screenHeight > 720 && screenWidth >= 728;
    }

    public static int dip2px(float dipValue) {
        Context context = ObjectStore.getContext();
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 50 dp at density 2.75 gives 137.5 +
        // 0.5 = 138 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getLayerId(String bannerAdId) {
        if (TextUtils.isEmpty(bannerAdId)) {
            return "";
        }
        // Idempotent: "123" becomes "ad:layer_123" and "ad:layer_123" stays as it is, so callers
        // may pass either form; null or empty gives "".
        return bannerAdId.startsWith(PREFIX_LAYER_ID) ? bannerAdId : PREFIX_LAYER_ID + bannerAdId;
    }

    /**
     * 是否有可用的banner广告缓存
     *
     * @param bannerAdId 广告位id
     * @return boolean 判断是否加载
     */
    public static boolean hasBannerAdCache(String bannerAdId) {
        Assert.notNE(bannerAdId);
        bannerAdId = getLayerId(bannerAdId);
        // Network and SDK initialization are checked before the layer is parsed, and each failure
        // reports no cache.
        if (!NetUtils.hasNetWork(ObjectStore.getContext())) {
            Logger.e(TAG, bannerAdId + "#checkAdCache !hasNetWork");
            return false;
        }
        if (!ActivityHolder.isInitialized()) {
            Logger.e(TAG, bannerAdId + "#checkAdCache should be called after SDK initialized ");
            return false;
        }
        // A layer id that AdLayerParser cannot resolve also counts as no cache.
        AdLayer layerInfo = AdLayerParser.parseLayerInfo(bannerAdId);
        if (layerInfo == null) {
            return false;
        }
        List<AdResult> wrappers = AdWrapperCache.getWrappersByInfo(layerInfo);
        // One valid wrapper is enough; a non-empty list whose wrappers are all invalid returns
        // false, like an empty or null list.
        if (wrappers != null && !wrappers.isEmpty()) {
            for (AdResult wrapper : wrappers) {
                if (isLegalAdWrapper(wrapper)) {
                    Logger.d(TAG, bannerAdId + "#hasBannerAdCache banner");
                    return true;
                }
            }
            Logger.d(TAG, bannerAdId + "#hasBannerAdCache false because of has cache with error adType = banner");
            return false;
        }
        Logger.d(TAG, bannerAdId + "#has no cache");
        return false;
    }

    /**
     * 判断是否为有效的广告数据
     *
     * @param wrapper 广告数据
     * @return boolean
     */
    public static boolean isLegalAdWrapper(AdResult wrapper) {
        if (wrapper == null) {
            return false;
        }
        // The wrapper decides its own validity; a null wrapper counts as invalid instead of
        // throwing.
        return wrapper.isValid();
    }

    public static boolean isSingleInstanceAdSourceShowing(String sourcePrefix) {
        // Both must hold: this source is the one recorded as showing, and its prefix is a
        // substring of single_ad_source. An empty sourcePrefix never matches, since the recorded
        // prefix must be non-empty.
        boolean isShowing = !TextUtils.isEmpty(sShowingBannerAdPrefix) && TextUtils.equals(sShowingBannerAdPrefix, sourcePrefix);
        boolean isSingleAdSource = CloudConfig.getStringWithDefault(ObjectStore.getContext(), "single_ad_source", DEFAULT_SINGLE_AD_SOURCE)
                .contains(sourcePrefix);
        return isShowing && isSingleAdSource;
    }

    /**
     * 单实例广告资源置空
     */
    public static void singleBannerAdDestroy() {
        try {
            // Reflection lets this run without the Unity banner classes; when they are absent the
            // ClassNotFoundException is printed and ignored.
            Class<?> c = Class.forName("com.unity3d.services.banners.UnityBanners");
            Method destroy = c.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(destroy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared whether or not the destroy succeeded, so no source counts as showing until
        // another banner is shown.
        sShowingBannerAdPrefix = "";
    }

    /**
     * 加载并展示banner广告
     *
     * @param bannerAdId 广告位id
     */
    public static void loadBannerAd(String bannerAdId, final ViewGroup adContainer) {
        // Parameters and refresh config are stored before any check, so even when the SDK is not
        // initialized or the layer is unknown, the unit id and container are kept for later
        // refreshes.
        initBannerParam(bannerAdId, adContainer);
        initBannerRefreshConfig();
        bannerAdId = getLayerId(bannerAdId);
        if (!ActivityHolder.isInitialized()) {
            Logger.d(TAG, "#loadBannerAd: return sdkInit Status:" + ActivityHolder.isInitialized());
            return;
        }
        AdLayer layerInfo = AdLayerParser.parseLayerInfo(bannerAdId);
        if (layerInfo == null) {
            Logger.d(TAG, "#loadBannerAd: return adInfo = " + layerInfo);
            return;
        }
        // Same ad type and layer_type extra as in preloadBannerAd and tryToRefreshBannerAd;
        // layer_type is "1" when CloudConfig.isDefaultLayerOnly() holds, else "0".
        layerInfo.setAdType("banner-320x50");
        layerInfo.putExtra("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");
        Logger.d(TAG, "#loadBannerAd: " + bannerAdId);
        AdWrapperCache.loadAd(layerInfo, new AdGroupLoadListener() {
            @Override
            public void onAdError(String layerId, String postId, String adLoader, AdException e) {
                super.onAdError(layerId, postId, adLoader, e);
            }

            @Override
            public void onAdLoaded(String layerId, List<AdResult> ads) {
                super.onAdLoaded(layerId, ads);
                // Only the first ad of the loaded list is shown, and it goes into the container
                // captured here, not into sContainer.
                showBannerAd(ads.get(0), adContainer);
            }

        });
        // Runs right after the load request, not after it completes, so the first tick comes
        // sRefreshInterval after the request.
        startTimer();
    }

    public static void initBannerParam(final String bannerAdId, final ViewGroup adContainer) {
        sUnitId = bannerAdId;
        //放在same looper
        if (sContainer != null && sContainer != adContainer) {
            // the old container is emptied; sContainer already holds the new one when this runs
            final ViewGroup oldContainer = sContainer;
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    oldContainer.removeAllViews();
                }
            });
        }
        sContainer = adContainer;
        // Re-arms showBanner, which drops ads while this flag is false after hiddenBanner.
        sIsShowBanner = true;
    }

    public static void initBannerRefreshConfig() {
        // An empty config keeps whatever values earlier calls or the defaults left, because the
        // fields are static.
        String configJson = CloudConfig.getString(ObjectStore.getContext(), "banner_ad_config");
        if (TextUtils.isEmpty(configJson)) return;
        try {
            JSONObject obj = new JSONObject(configJson);
            // A missing refreshType throws NullPointerException here, and the catch then leaves
            // the later fields unchanged. A missing interval keeps its default, 60 s or 40 s.
            sLifeRefreshEnable = obj.opt("refreshType").toString().contains("life");
            sTimerRefreshEnable = obj.opt("refreshType").toString().contains("time");
            // Example: {"refreshType":"life,time","refreshInterval":30,"showInterval":20} enables
            // both refresh modes, with 30000 ms and 20000 ms.
            sRefreshInterval = obj.optInt("refreshInterval", 60) * 1000;
            sShowInterval = obj.optInt("showInterval", 40) * 1000;
            Logger.d(TAG, configJson);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

    }

    /**
     * 预加载banner广告
     *
     * @param bannerAdId 广告位id
     */
    public static void preloadBannerAd(String bannerAdId, final boolean isAfterShown) {
        // Returns silently when the SDK is not initialized or the layer is unknown; preload errors
        // are only logged.
        bannerAdId = getLayerId(bannerAdId);
        if (!ActivityHolder.isInitialized()) {
            return;
        }
        AdLayer layerInfo = AdLayerParser.parseLayerInfo(bannerAdId);
        if (layerInfo == null) {
            return;
        }
        layerInfo.setAdType("banner-320x50");
        layerInfo.putExtra("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");
        Logger.d(TAG, "#preloadBannerAd: " + bannerAdId + " , isAfterShown = " + isAfterShown);
        final String finalBannerAdId = bannerAdId;
        // isAfterShown is true when showBanner calls this after a banner goes up, and false from
        // preloadBannerSdkInitialized.
        AdWrapperCache.startPreload(layerInfo, isAfterShown, new AdPreloadListener() {
            @Override
            public void onAdError(String layerId, String postId, String adLoader, AdException e) {
                Logger.d(TAG, finalBannerAdId + "#onAdError while startPreload" + e);
            }
        });
    }

    /**
     * 标准sdk初始化完成后，调用预加载广告
     */
    public static void preloadBannerSdkInitialized() {
        // Only the first unit id cached for "banner-320x50" is preloaded; a null or empty list
        // does nothing.
        List<String> unitIdStrList = AdConfig.getCachedValues("banner-320x50");
        if (unitIdStrList != null && unitIdStrList.size() > 0) {
            String bannerAdId = unitIdStrList.get(0);
            Logger.d(TAG, "#preloadBannerSdkInitialized unitId = " + bannerAdId);
            preloadBannerAd(bannerAdId, false);
        }
    }

    /**
     * 刷新广告
     */
    public static void refreshBannerAd() {
        // Without a unit id and container from an earlier loadBannerAd, or after hiddenBanner
        // cleared them, there is nothing to refresh.
        if (TextUtils.isEmpty(sUnitId) || sContainer == null || AdWrapperCache.getAdConfig() == null) {
            Logger.d(TAG, "#refreshBannerAd return sUnitId = " + sUnitId + " , sContainer = " + sUnitId + ", AdManager.getAdConfig() =" + AdWrapperCache.getAdConfig());
            return;
        }
        if (!sLifeRefreshEnable) {
            Logger.d(TAG, "#refreshBannerAd return sLifeRefreshEnable = " + sLifeRefreshEnable);
            return;
        }
        Logger.d(TAG, "#refreshBannerAd");
        // Goes through the same show-interval throttle as the timer, so a refresh soon after a
        // show is skipped.
        tryToRefreshBannerAd(sUnitId, sContainer);
    }


    /**
     * 显示广告
     *
     * @param adDetail 广告数据
     */
    public static void showBannerAd(final AdResult adDetail, final ViewGroup adContainer) {
        //放在same looper
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // Views may only be changed on the main thread, so load callbacks from other threads
            // are posted there.
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    showBanner(adDetail, adContainer);
                }
            });
        } else {
            showBanner(adDetail, adContainer);
        }
    }

    /**
     * 展示banner广告
     *
     * @param adDetail 广告数据
     */
    public static void showBanner(AdResult adDetail, ViewGroup adContainer) {
        // Drops ads that finish loading after hiddenBanner, so a late callback cannot put a banner
        // back.
        if (!sIsShowBanner) {
            Logger.d(TAG, "#showBanner return sIsShowBanner = " + sIsShowBanner);
            return;
        }
        Logger.d(TAG, "#showBanner");
        // The listener is attached before the view check, so it is set even when the ad ends up
        // not shown.
        AdWrapperCache.setAdActionListener(adDetail, new AdActionListener() {
            @Override
            public void onAdClicked(String layerId, AdResult wrapper) {
                Logger.d(TAG, "onAdClicked");
                AdStatsReporter.reportAdClickedEx(ObjectStore.getContext(), wrapper, "", null);
            }

            @Override
            public void onAdImpression(String layerId, AdResult wrapper) {
                Logger.d(TAG, "onAdImpression");
            }

            @Override
            public void onAdExtraEvent(int code, String layerId, AdResult wrapper, Map<String, Object> extraInfo) {
                Logger.d(TAG, "onAdExtraEvent = " + code + " , adGroupId = " + layerId);
            }
        });
        // Ads that do not provide a view are ignored and leave the current banner in place, as
        // does a null view.
        if (adDetail.getAd() instanceof AdViewProvider) {
            mBannerAd = (AdViewProvider) adDetail.getAd();
            View bannerView = mBannerAd.getView();
            if (bannerView == null) {
                return;
            }
            //单实例广告源逻辑
            disposeSingleAdSource(adDetail);
            // The old view is removed only once a new view exists, so a failed or empty load keeps
            // the old banner.
            adContainer.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    getBannerAdWidth(), getBannerAdHeight());
            params.gravity = Gravity.CENTER;
            adContainer.addView(bannerView, params);
            // This timestamp feeds the sShowInterval throttle in tryToRefreshBannerAd.
            sLastRefreshTime = System.currentTimeMillis();
            // Uses sUnitId, the last id given to loadBannerAd, to preload the next banner as soon
            // as this one shows.
            BannerAdHelper.preloadBannerAd(sUnitId, true);
            AdStatsReporter.reportAdShowedDefault(ObjectStore.getContext(), adDetail, null);
        }
    }

    /**
     * 释放banner广告资源
     */
    public static void hiddenBannerAd() {
        //放在same looper
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            // Posted to the main thread for the same reason as in showBannerAd, since the
            // container's views are removed.
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    hiddenBanner();
                }
            });
        } else {
            hiddenBanner();
        }
    }

    public static void hiddenBanner() {
        Logger.d(TAG, "#hiddenBannerAd " );
        // Reported first because sUnitId is set to null at the end.
        AdStatsReporter.reportCpBannerAd(ObjectStore.getContext(), sUnitId, "hiddenBannerAd");
        {
            sIsShowBanner = false;
            // Clearing mTimerEnable and removing queued messages stops the timer; startTimer sets
            // it true again on the next load.
            mTimerEnable = false;
            if (sContainer != null) {
                sContainer.removeAllViews();
            }
            singleBannerAdDestroy();
            if(mHandler != null){
                mHandler.removeMessages(TIMER_MESSAGE);
            }
            // With these cleared, refreshBannerAd returns early until loadBannerAd runs again.
            sUnitId = null;
            sContainer = null;
        }
    }

    public static void startTimer() {
        if (sTimerRefreshEnable) {
            if(mHandler != null){
                mTimerEnable = true;
                // Removing pending messages first keeps at most one tick queued, so repeated loads
                // do not stack timers.
                mHandler.removeMessages(TIMER_MESSAGE);
                mHandler.sendEmptyMessageDelayed(TIMER_MESSAGE, sRefreshInterval);
            }
        }
    }

    public static void tryToRefreshBannerAd(String bannerId, final ViewGroup adContainer) {
        // sLastRefreshTime starts at 0, so the first call passes. With the 40 s default, a banner
        // shown 30 s ago gives 30000 < 40000, and the reload is skipped.
        long showInterval = System.currentTimeMillis() - sLastRefreshTime;
        if (showInterval < sShowInterval) {
            Logger.d(TAG, "#tryToRefreshBannerAd return show interval time = " + showInterval);
            return;
        }

        int mainActivityState = ActivityHolder.mainActivityState;
        // Refresh is skipped while ActivityHolder.mainActivityState is 4, 5 or 6.
        if (mainActivityState != 4 && mainActivityState != 5 && mainActivityState != 6) {
            Logger.d(TAG, "#tryToRefreshBannerAd");
            // getLayerId accepts either id form, so timer calls with the raw sUnitId work.
            AdLayer layerInfo = AdLayerParser.parseLayerInfo(getLayerId(bannerId));
            if (layerInfo == null) {
                return;
            }
            layerInfo.setAdType("banner-320x50");
            layerInfo.putExtra("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");
            AdWrapperCache.loadAd(layerInfo, new AdGroupLoadListener() {
                @Override
                public void onAdError(String layerId, String postId, String adLoader, AdException e) {
                    super.onAdError(layerId, postId, adLoader, e);
                }

                @Override
                public void onAdLoaded(String layerId, List<AdResult> ads) {
                    super.onAdLoaded(layerId, ads);
                    showBannerAd(ads.get(0), adContainer);
                }
            });
            // Returning here skips the log below, which only reports the skipped activity states.
            return;
        }
        Logger.d(TAG, "#tryToRefreshBannerAd return sMainActivityState = " + ActivityHolder.mainActivityState);
    }
}
