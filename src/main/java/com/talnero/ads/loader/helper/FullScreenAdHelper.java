/*
 * Checks, loads and shows full-screen interstitial and rewarded ads, keyed by a layer id made by
 * putting "ad:layer_" in front of a unit id. Cache checks scan the wrappers that AdWrapperCache
 * holds for the parsed layer and report each outcome to AdLoadStats; a miss starts a background
 * auto load. Every load goes through actualLoad, which either loads for show, using an
 * AdGroupLoadListener that filters the results, saves them back and passes the first legal wrapper
 * to the listener registered for the layer, or else starts a preload. Showing registers the
 * caller's show listener per layer and attaches an action listener that forwards clicks,
 * impressions, closes and rewards and may reload; it then shows the ad and takes it out of the
 * cache. Static maps shared by all callers hold these listeners and the throttled cache-check
 * results.
 */
package com.talnero.ads.loader.helper;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talnero.ads.ad.AdWrapper;
import com.talnero.ads.ad.IAdLoadListener;
import com.talnero.ads.ad.IAdShowListener;
import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Assert;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.DynamicValue;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.net.NetUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.base.AdPreloadListener;
import shareit.ad.manager.AdWrapperCache;
import shareit.ad.stats.AdLoadStats;
import shareit.ad.stats.AdStatsReporter;
import shareit.ad.config.AdActionListener;
import shareit.ad.config.AdConfig;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdGroupLoadListener;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdResult;
import shareit.ad.loader.AdLayerParser;
import shareit.ad.loader.AdListenerDispatcher;
import shareit.ad.cloud.CloudConfig;
import shareit.ad.cloud.CloudManager;
import shareit.ad.init.ActivityHolder;
import shareit.ad.layer.AdDetail;
import shareit.ad.layer.AdLayer;

public class FullScreenAdHelper {
    public static final String TAG = "AD.FullScreenAdHelper";
    /**
     * getLayerId adds this prefix to a bare unit id; an id that already starts with it is left
     * unchanged.
     */
    public static final String PREFIX_LAYER_ID = "ad:layer_";
    /**
     * isSingleInstanceAdSourceShowing uses this list when the cloud config has no
     * "single_ad_source" value. Matching uses String.contains, so any unit id that appears
     * anywhere inside the string counts as listed, for example "vungleitl".
     */
    public static final String DEFAULT_SINGLE_AD_SOURCE = "unityadsitl,unityadsrwd," +
            "vungleitl,vunglerwd,applovinrwd,ironsourceitl,ironsourcerwd,fyberrwd,mopubrwd";
    // listeners registered per layer id
    public static Map<String, IAdLoadListener> fullScreenAdLoadListeners = new ConcurrentHashMap<>();
    /**
     * Holds one show listener per layer id. showFullScreenAd(AdResult, ...) writes it, and the
     * action callbacks and the show-error paths read it. A later show on the same layer replaces
     * the entry, so events from an earlier ad of that layer then reach the new listener.
     */
    public static Map<String, IAdShowListener> fullScreenAdActionListeners = new ConcurrentHashMap<>();

    /**
     * Set to the AdDetail prefix after a show call returns and cleared to null on a close event;
     * isSingleInstanceAdSourceShowing compares it with a unit id.
     */
    public static String sShowingScreenAdPrefix = null;

    /**
     * check the fullscreen ad(ITL or RWD) in caches
     *
     * @param adType ITL/RWD
     */
    public static boolean hasFullScreenAdCache(String unitId, int adType, String scene, String subPortal) {
        // Off the main thread this only logs a warning; the check still runs.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Log.w("Sunit_SDK", "please call isReady method in UI thread!");
        }

        // Interstitial checks, and checks for any scene other than "loop", always scan the cache.
        // Only a non-interstitial type in the "loop" scene goes through the throttled result in
        // hasCacheMap.
        if (adType == InterstitialAd.TYPE_AD || !TextUtils.equals("loop", scene)) {
            boolean hasFullScreenAdCache = checkHasFullScreenAdCache(unitId, adType, scene, subPortal);
            if (!hasFullScreenAdCache) {
                loadAuto(unitId, adType, "check_cache");
            }

            Logger.d(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " hasFullScreenAdCache = " + hasFullScreenAdCache);
            return hasFullScreenAdCache;
        } else {
            // The type and the unit id are joined with no separator; for example adType 1 and unit
            // "ab" give the key "1ab".
            String key = adType + unitId;
            DynamicValue hasFullScreenAdCacheOE = hasCacheMap.get(key);
            if (hasFullScreenAdCacheOE == null || hasFullScreenAdCacheOE.isNeedUpdate()) {
                boolean hasFullScreenAdCache = checkHasFullScreenAdCache(unitId, adType, scene, subPortal);
                Logger.d(TAG, unitId + "#hasFullScreenAdCache " + hasFullScreenAdCache);
                // The first check creates the DynamicValue with 3000L as its third argument; later
                // checks update the existing object in place and store it again.
                if (hasFullScreenAdCacheOE == null) {
                    hasFullScreenAdCacheOE = new DynamicValue(hasFullScreenAdCache, false, 3000L);
                } else {
                    hasFullScreenAdCacheOE.updateValue(hasFullScreenAdCache);
                }

                hasCacheMap.put(key, hasFullScreenAdCacheOE);
                // A miss here also starts a preload with portal "auto_check_cache".
                if (!hasFullScreenAdCache) {
                    loadAuto(unitId, adType, "check_cache");
                }

                Logger.d(TAG, unitId + "#loadAuto adType = " + getLayerLabel(adType) + " hasFullScreenAdCacheOE = " + hasFullScreenAdCacheOE);
                return hasFullScreenAdCache;
            } else {
                // While the stored value is still current, it is returned with no cache scan, no
                // stats report and no auto load.
                Logger.d(TAG, unitId + "#hasFullScreenAdCache from lastCheck " + hasFullScreenAdCacheOE.getBooleanValue());
            }

            return hasFullScreenAdCacheOE.getBooleanValue();
        }
    }

    /**
     * Last cache-check result per type+unit key, read only by the "loop"-scene path of
     * hasFullScreenAdCache; DynamicValue.isNeedUpdate decides when an entry must be recomputed.
     */
    public static Map<String, DynamicValue> hasCacheMap = new ConcurrentHashMap<>();

    /**
     * The checks run in this order: network, SDK initialisation, layer parsing, cache contents.
     * Each early false return reports its own reason string to AdLoadStats together with scene and
     * subPortal.
     */
    public static boolean checkHasFullScreenAdCache(String unitId, int adType, String scene, String subPortal) {
        Assert.notNE(unitId);
        // After this the unit id carries the layer prefix, so the logs and stats below use the
        // layer id, not the caller's raw id.
        unitId = getLayerId(unitId);
        if (!NetUtils.hasNetWork(ObjectStore.getContext())) {
            Logger.e(TAG, unitId + "#checkAdCache !hasNetWork");
            AdLoadStats.reportCacheCheck(unitId, false, adType, "no_network", scene, subPortal);
            return false;
        }

        if (!ActivityHolder.isInitialized()) {
            Logger.e(TAG, unitId + "#checkAdCache should be called after SDK initialized ");
            AdLoadStats.reportCacheCheck(unitId, false, adType, "not_initialized", scene, subPortal);
            return false;
        }

        AdLayer info = AdLayerParser.parseLayerInfo(unitId);
        if (info == null) {
            AdLoadStats.reportCacheCheck(unitId, false, adType, "ad_info_null", scene, subPortal);
            return false;
        }

        // A null or an empty cache list is reported as "ad_wrappers_null".
        List<AdResult> wrappers = AdWrapperCache.getWrappersByInfo(info);
        if (wrappers == null || wrappers.isEmpty()) {
            Logger.d(TAG, unitId + "#has no cache");
            AdLoadStats.reportCacheCheck(info, null, unitId, false, adType, "ad_wrappers_null", scene, subPortal);
            return false;
        }

        // Returns true at the first legal wrapper, and each illegal wrapper before it is still
        // reported. One that is ready but not loaded, or holds the wrong ad class, is reported as
        // "ad_not_valid"; a null or not-ready one as "ad_wrapper_null_or_not_loaded".
        for (AdResult wrapper : wrappers) {
            if (isLegalAdWrapper(wrapper, adType)) {
                Logger.d(TAG, unitId + "#hasFullScreenAdCache " + (adType == InterstitialAd.TYPE_AD ? "ITL" : "RWD"));
                AdLoadStats.reportCacheCheck(info, wrapper, unitId, true, adType, "success", scene, subPortal);
                return true;
            } else {
                if (wrapper != null && wrapper.isReady()) {
                    AdLoadStats.reportCacheCheck(info, wrapper, unitId, true, adType, "ad_not_valid", scene, subPortal);
                } else {
                    AdLoadStats.reportCacheCheck(info, wrapper, unitId, true, adType, "ad_wrapper_null_or_not_loaded", scene, subPortal);
                }
            }
        }

        // Reached only when the list is non-empty and no wrapper in it passed isLegalAdWrapper.
        Logger.d(TAG, unitId + "#hasFullScreenAdCache false because of has cache with error adType = " + adType);
        return false;
    }

    /**
     * A wrapper is legal when it is non-null, ready and loaded, and its ad is an AdDisplayable for
     * the interstitial type or an AdInstance for the rewarded type. For any other adType the
     * result is false.
     */
    public static boolean isLegalAdWrapper(AdResult wrapper, int adType) {
        return wrapper != null && wrapper.isReady() && wrapper.isLoaded()
                &&
                ((adType == InterstitialAd.TYPE_AD && (wrapper.getAd() instanceof AdDisplayable))
                        || (adType == RewardedAd.TYPE_AD && (wrapper.getAd() instanceof AdInstance))
                );
    }

    /**
     * get the ads from server to cache and load the AD when need to show;
     *
     * @param unitId
     * @param listener
     * @param adType      ITL / RWD
     * @param isLoadForShow if load for show
     */
    public static void loadFullScreenAd(String unitId, IAdLoadListener listener, int adType, boolean isLoadForShow) {
        Logger.d(TAG, "#loadFullScreenAd unitId = " + unitId + ", adLoadListener = "
                + listener + ", adType = " + adType + ", isLoadForShow = " + isLoadForShow);
        // Starts a cloud config sync tagged "start_load" on every call, before the unit id
        // assertion.
        CloudManager.getInstance().syncAsync("start_load");
        Assert.notNE(unitId);
        // When loading for show, the first cached wrapper is handed back at once if it is a legal
        // one of adType. The listener must not be null here, or the callbacks throw.
        if (isLoadForShow) {
            AdLayer info = AdLayerParser.parseLayerInfo(getLayerId(unitId));
            if (info == null) {
                listener.onAdError(unitId, new AdException(1003));
                return;
            }

            // Only the first cached wrapper is tested. If it is not legal, later wrappers are not
            // tried and a network load follows.
            List<AdResult> adWrappers = AdWrapperCache.getWrappersByType(info, null);
            Logger.d(TAG, "startLoadFromCache#onAdLoaded adGroupId = " + unitId);
            if (adWrappers != null && adWrappers.size() > 0) {
                AdResult wrapper = adWrappers.get(0);
                if (isLegalAdWrapper(wrapper, adType)) {
                    // The wrapper is handed back without being removed from the cache here;
                    // showFullScreenAd removes it when the ad is shown.
                    listener.onAdLoaded(unitId, new AdWrapper(wrapper));
                    return;
                }
            }
        }

        // Falls through to a network load when no legal cached wrapper is found or loading is not
        // for show.
        actualLoad(unitId, listener, adType, isLoadForShow, "manual");
    }

    /**
     * Resolves the layer and may register the caller's listener. It then tags the layer with its
     * type, portal and layer type, and either loads for show or preloads.
     */
    public static void actualLoad(String unitId, IAdLoadListener listener, int adType, boolean isLoadForShow, String loadPortal) {
        final String layerId = getLayerId(unitId);
        Logger.d(TAG, "#actualLoad " + layerId + " loadPortal = " + loadPortal);
        if (!ActivityHolder.isInitialized()) {
            // The listener may be null here, because the auto-load paths pass null or a listener
            // that is not registered; the dispatcher receives it as given.
            AdListenerDispatcher.notifyAdLoadError(listener, unitId, new AdException(1005));
            return;
        }

        AdLayer baseLayerAdInfo = AdLayerParser.parseLayerInfo(layerId);
        if (baseLayerAdInfo == null) {
            AdListenerDispatcher.notifyAdLoadError(listener, unitId, new AdException(1003));
            return;
        }

        // Only a load for show registers its listener; a preload or a null listener leaves any
        // earlier listener for this layer registered, and later results still go to it.
        if (listener != null && isLoadForShow) {
            fullScreenAdLoadListeners.put(layerId, listener);
        }

        // Writes the same "itl" / "rwd" / "unk" label that getLayerLabel returns.
        baseLayerAdInfo.setAdType(adType == InterstitialAd.TYPE_AD ? "itl" : adType == RewardedAd.TYPE_AD ? "rwd" : "unk");
        baseLayerAdInfo.putString("load_portal", loadPortal);
        // "1" when the cloud config allows only the default layer, else "0".
        baseLayerAdInfo.putString("layer_type", CloudConfig.isDefaultLayerOnly() ? "1" : "0");

        // The strategy defaults to "2". Only "1" makes syncPreload true; every other value passes
        // false to startPreload.
        String preloadStrategy = AdConfig.getPreloadStrategy("2");
        boolean syncPreload = preloadStrategy.equalsIgnoreCase("1");
        // strategy "3" resets the load state before an asynchronous preload
        boolean isResetToPrepare = (!syncPreload && preloadStrategy.equalsIgnoreCase("3"));
        // A load for show needs both the flag and a non-null listener. With a null listener the
        // call falls to the preload branch, even when isLoadForShow is true.
        if (isLoadForShow && listener != null) {
            AdWrapperCache.loadAd(baseLayerAdInfo, getAdLoadListener(unitId, adType, isLoadForShow, layerId, baseLayerAdInfo));
        } else {
            if (isResetToPrepare) {
                baseLayerAdInfo.resetLoadState();
            }
            AdWrapperCache.startPreload(baseLayerAdInfo, syncPreload, new AdPreloadListener(){
                @Override
                public void onAdError(String adUnitId, String adInstanceId, String adInstanceInnerId, AdException error) {
                    // Preload errors are only logged; no caller listener is told.
                    Logger.d(TAG, layerId + "#onAdError while startPreload" + error);
                }
            });
        }
    }

    /**
     * Builds the callback for a load for show. Errors and results go to whichever listener is
     * registered for layerId when the callback runs, which can differ from the listener given to
     * actualLoad.
     */
    public static AdGroupLoadListener getAdLoadListener(final String unitId, final int adType,
                                                        final boolean isLoadForShow, final String layerId, final AdLayer baseLayerAdInfo) {
        return new AdGroupLoadListener() {
            @Override
            public void onAdError(String adGroupId, String adUnitId, String adInstanceInnerId, AdException error) {
                Logger.d(TAG, layerId + "#onAdError " + adGroupId + "; exception = " + error);
                AdListenerDispatcher.notifyAdLoadError(fullScreenAdLoadListeners.get(layerId), unitId, error);
            }

            @Override
            public void onAdLoaded(final String adGroupId, final List<AdResult> wrappers) {
                Logger.d(TAG, "#onAdLoaded " + layerId);
                if (wrappers == null || wrappers.isEmpty()) {
                    // A null or empty result is routed through this listener's own onAdError as
                    // error 1001.
                    onAdError(adGroupId, baseLayerAdInfo.adUnitId, baseLayerAdInfo.adTypeName, new AdException(1001));
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            AdResult ready = null;
                            // One pass over the result list, changing it in place. Illegal
                            // wrappers are removed, and the first legal wrapper becomes ready; for
                            // a load for show it is removed as well, so it is not saved back.
                            // Example: [bad, A, B] with isLoadForShow gives ready A and saves [B];
                            // without the flag it saves [A, B].
                            for (Iterator<AdResult> iterator = wrappers.iterator(); iterator.hasNext(); ) {
                                AdResult wrapper = iterator.next();
                                if (!isLegalAdWrapper(wrapper, adType)) {
                                    iterator.remove();
                                } else {
                                    if (ready == null) {
                                        if (isLoadForShow) {
                                            iterator.remove();
                                        }

                                        ready = wrapper;
                                    }

                                    // Every legal wrapper, including ready after it is removed
                                    // from the list, is tagged with the caller's unit id.
                                    wrapper.putString("unitId", unitId);
                                }
                            }
                            // The filtered list is saved even when it is empty.
                            AdWrapperCache.saveWrappers(wrappers);
                            if (ready == null) {
                                // The list had wrappers but none were legal: error 9013.
                                onAdError(adGroupId, baseLayerAdInfo.adUnitId, baseLayerAdInfo.adTypeName, new AdException(9013));
                            } else {
                                IAdLoadListener loadListener = fullScreenAdLoadListeners.get(layerId);
                                Logger.d(TAG, layerId + "#onAdLoaded " + " AdSourceName = " + getAdSourceName(ready));
                                AdListenerDispatcher.notifyAdLoaded(loadListener, unitId, new AdWrapper(ready));
                            }
                        }
                    };

                    // On the main thread the runnable runs at once, so the listener is called
                    // synchronously from inside onAdLoaded.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        runnable.run();
                    } else {
                        // deliver the result on the UI thread
                        TaskHelper.exec(new TaskHelper.UITask() {
                            @Override
                            public void callback(Exception e) {
                                runnable.run();
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * An AdDetail reports its own ad source name; any other wrapper falls back to getSourceName.
     */
    public static String getAdSourceName(AdResult wr) {
        return wr instanceof AdDetail ? ((AdDetail) wr).getAdSourceName() : wr.getSourceName();
    }

    /**
     * A null or empty id gives "". Otherwise the prefix is added once: "123" becomes
     * "ad:layer_123", while "ad:layer_123" is returned unchanged.
     */
    public static String getLayerId(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            return "";
        }

        return !unitId.startsWith(PREFIX_LAYER_ID) ? (PREFIX_LAYER_ID + unitId) : unitId;
    }

    /**
     * show the fullscreen ad(ITL/RWD) cached in caches
     *
     * @param unitId
     * @param listener
     * @param adType ITL/RWD
     */
    public static void showFullScreenAd(String unitId, IAdShowListener listener, int adType) {
        Assert.notNE(unitId);
        String layerId = getLayerId(unitId);
        AdLayer info = AdLayerParser.parseLayerInfo(layerId);
        if (info == null) {
            AdListenerDispatcher.notifyAdShowFailed(listener, unitId, new AdException(1003));
            return;
        }

        // The first cached wrapper is shown whatever its type; the overload below picks
        // interstitial or rewarded from the wrapper itself.
        List<AdResult> adWrappers = AdWrapperCache.getWrappersByType(info, null);
        if (adWrappers == null || adWrappers.size() <= 0) {
            // With an empty cache this may start a load with no listener, and it reports error
            // 9015 right away without waiting for that load.
            if (AdConfig.needAutoLoad(getLayerLabel(adType), true)) {
                loadFullScreenAd(unitId, null, adType);
            }

            AdListenerDispatcher.notifyAdShowFailed(listener, unitId, new AdException(9015));
        } else {
            AdResult wrapper = adWrappers.get(0);
            // A null first wrapper ends the call with no listener callback.
            if (wrapper != null) {
                showFullScreenAd(wrapper, listener, adType);
            }
        }
    }

    /**
     * show the fullscreen ad you have loaded
     *
     * @param wrapper
     * @param listener
     * @param adType
     */
    public static void showFullScreenAd(final AdResult wrapper, IAdShowListener listener, final int adType) {
        // Checks run in this order: initialised (1005), non-null (9014), loaded (9015). Each
        // failure is reported with an empty unit id.
        if (!ActivityHolder.isInitialized()) {
            AdListenerDispatcher.notifyAdShowFailed(listener, "", new AdException(1005));
            return;
        }

        if (wrapper == null) {
            AdListenerDispatcher.notifyAdShowFailed(listener, "", new AdException(9014));
            return;
        }

        if (!wrapper.isLoaded()) {
            AdListenerDispatcher.notifyAdShowFailed(listener, "", new AdException(9015));
            return;
        }

        // The unit id comes from the wrapper, not from a caller, and it decides which layer's
        // listener entry is used.
        final String unitId = wrapper.getUnitId();
        Assert.notNE(unitId);
        final String layerId = getLayerId(unitId);
        if (listener != null) {
            fullScreenAdActionListeners.put(layerId, listener);
        }

        // Each callback looks up the show listener by layerId when the event arrives, not the
        // listener passed in here.
        AdWrapperCache.setAdActionListener(wrapper, new AdActionListener() {
            @Override
            public void onAdClicked(String adGroupId, AdResult wrapper) {
                String sourceName = getAdSourceName(wrapper);
                Logger.d(TAG, layerId + "#onAdClicked " + adGroupId + " AdSourceName = " + sourceName);
                AdStatsReporter.reportAdClickedEx(ObjectStore.getContext(), wrapper, "", null);
                AdListenerDispatcher.notifyAdClicked(fullScreenAdActionListeners.get(layerId), unitId, sourceName);
            }

            @Override
            public void onAdExtraEvent(int event, String adGroupId, AdResult wrapper, Map<String, Object> params) {
                String sourceName = getAdSourceName(wrapper);
                Logger.d(TAG, layerId + "#onAdExtraEvent " + adGroupId + "; eventType = " + event +  " AdSourceName = " + sourceName);
                IAdShowListener listener = fullScreenAdActionListeners.get(layerId);
                // Events 2 and 3 are handled as a close (2 is logged as interstitial, 3 as
                // rewarded) and event 4 as a reward; any other event is only logged. The rewarded
                // flag sent with the close is true only if an event 4 came first.
                if (event == 2
                        || event == 3) {
                    Logger.d(TAG, event == 2 ?
                            "InterstitialAd is closed"
                            : "RewardAd is closed And hasRewarded = " + wrapper.rewarded);

                    AdListenerDispatcher.notifyAdClosed(listener, unitId, sourceName, wrapper.rewarded);
                    // Clearing the prefix ends the showing state that
                    // isSingleInstanceAdSourceShowing checks.
                    sShowingScreenAdPrefix = null;
                    // reload after the ad is dismissed, if configured
                    if (AdConfig.needAutoPreloadAtTiming(getLayerLabel(adType), "dismiss", true)) {
                        loadAuto(unitId, adType, "dismiss");
                    }
                } else if (event == 4) {
                    // Marking the wrapper is what makes a later close event report hasRewarded
                    // true.
                    wrapper.rewarded = true;
                    AdListenerDispatcher.notifyAdRewarded(listener, unitId, sourceName);
                }
            }

            @Override
            public void onAdImpression(String adGroupId, AdResult wrapper) {
                String sourceName = getAdSourceName(wrapper);
                Logger.d(TAG, layerId + "#onAdImpression " + adGroupId + " AdSourceName = " + sourceName);
                AdListenerDispatcher.notifyAdImpression(fullScreenAdActionListeners.get(layerId), unitId, sourceName);
                // The impression check passes false as its third argument, where the dismiss check
                // passes true.
                if (AdConfig.needAutoPreloadAtTiming(getLayerLabel(adType), "impression", false)) {
                    loadAuto(unitId, adType, "impression");
                }
            }
        });

        // The wrapper's real ad type decides how it is shown, not the adType argument. The
        // listener is registered before this point, even when no branch shows anything, and is
        // then told the show failed.
        if (isLegalAdWrapper(wrapper, InterstitialAd.TYPE_AD)) {
            Logger.d(TAG, "#showFullScreenAd isItlAd");
            showInterstitial(wrapper);
            // The ad is removed from the cache and the prefix is set even if show() threw, because
            // showInterstitial catches its own exceptions.
            removeShownAdFromCache(wrapper, layerId);

            if (wrapper instanceof AdDetail) {
                sShowingScreenAdPrefix = ((AdDetail) wrapper).getPrefix();
            }
        } else if (isLegalAdWrapper(wrapper, RewardedAd.TYPE_AD)) {
            Logger.d(TAG, "#showFullScreenAd isRewardAd");
            showRewardAd(wrapper);
            removeShownAdFromCache(wrapper, layerId);

            if (wrapper instanceof AdDetail) {
                sShowingScreenAdPrefix = ((AdDetail) wrapper).getPrefix();
            }
        } else {
            Logger.d(TAG, "#showFullScreenAd Failed because of has cache with error adType = " + adType);
            AdListenerDispatcher.notifyAdShowFailed(listener, unitId, new AdException(9015));
        }
    }

    /**
     * Re-reads the layer's cached list, drops the first element equal to wrapper, and saves the
     * list back. When the list is null or empty, nothing is saved.
     */
    public static void removeShownAdFromCache(AdResult wrapper, String layerId) {
        List<AdResult> wrappersByInfo = AdWrapperCache.getWrappersByInfo(AdLayerParser.parseLayerInfo(layerId));
        if (wrappersByInfo != null && !wrappersByInfo.isEmpty()) {
            for (Iterator<AdResult> iterator = wrappersByInfo.iterator(); iterator.hasNext(); ) {
                AdResult next = iterator.next();
                if (next.equals(wrapper)) {
                    iterator.remove();
                    break;
                }
            }
            AdWrapperCache.saveWrappers(wrappersByInfo);
        }
    }

    /**
     * The cast sits inside the try, so a wrapper whose ad is not an AdDisplayable ends in the
     * catch block like any other show error.
     */
    public static void showInterstitial(AdResult wrapper) {
        Logger.d(TAG, "#showInterstitial ");
        try {
            ((AdDisplayable) wrapper.getAd()).show();
            AdStatsReporter.reportAdShowedDefault(ObjectStore.getContext(), wrapper, null);
        } catch (Exception e) {
            // Show errors go to the layer's show listener. The showed-stat is skipped, because it
            // comes after show().
            Log.w("Sunit_SDK", "showInterstitial error : " + e.getMessage());
            AdListenerDispatcher.notifyAdShowFailed(fullScreenAdActionListeners.get(getLayerId(wrapper.getUnitId())),
                    wrapper.getUnitId(), new AdException(1, e.getMessage()));
        }
    }

    /**
     * Same flow as showInterstitial, but the ad is cast to AdInstance.
     */
    public static void showRewardAd(AdResult wrapper) {
        Logger.d(TAG, "#showRewardAd ");
        try {
            ((AdInstance) wrapper.getAd()).show();
            AdStatsReporter.reportAdShowedDefault(ObjectStore.getContext(), wrapper, null);
        } catch (Exception e) {
            Log.w("Sunit_SDK", "showRewardAd error : " + e.getMessage());
            AdListenerDispatcher.notifyAdShowFailed(fullScreenAdActionListeners.get(getLayerId(wrapper.getUnitId())),
                    wrapper.getUnitId(), new AdException(1, e.getMessage()));
        }
    }

    /**
     * Set while loadAutoAllTypes is running, and for about one second after it starts, so repeated
     * calls in that window return early.
     */
    public static AtomicBoolean isAutoLoading = new AtomicBoolean(false);

    public static void loadAutoAllTypes(String portal) {
        Logger.d(TAG, "#loadAutoAllTypes portal = " + portal + " isAutoLoading = " + isAutoLoading.get());
        if (isAutoLoading.get()) {
            return;
        }

        // The "resume" portal is skipped unless ActivityHolder.autoLoadOnResume is set.
        if (TextUtils.equals("resume", portal)
                && !ActivityHolder.autoLoadOnResume) {
            return;
        }

        isAutoLoading.set(true);
        // Preloads the configured units for ad types 15 and 5, in that order.
        loadAuto(15, portal);
        loadAuto(5, portal);
        // A background task clears the flag after sleeping 1000 ms; an interrupt only shortens the
        // wait, and the flag is still cleared.
        TaskHelper.exec(new TaskHelper.RunnableWithName() {
            @Override
            public void execute() {
                try {
                    Thread.sleep(1000);
                }  catch (InterruptedException e) {
                    e.printStackTrace();
                }

                isAutoLoading.set(false);
            }
        });

    }

    /**
     * Preloads every unit id in AdConfig's cached values for this type's label, after the
     * needAutoLoad check. The portal gets the prefix "auto_", so "resume" becomes "auto_resume".
     */
    public static void loadAuto(int adType, final String portal) {
        boolean needAutoLoad = AdConfig.needAutoLoad(getLayerLabel(adType), true);
        Logger.d(TAG, "#loadAuto portal = " + portal + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);
        if (!needAutoLoad) {
            return;
        }

        final String loadPortal = "auto_" + portal;
        List<String> cachedValues = AdConfig.getCachedValues(getLayerLabel(adType));
        if (cachedValues != null && cachedValues.size() > 0) {
            for (final String unitId:cachedValues) {
                // Each configured unit is preloaded with isLoadForShow false, so this listener is
                // neither registered nor called by this code path.
                actualLoad(unitId, new IAdLoadListener() {
                    @Override
                    public void onAdLoaded(String unitId, AdWrapper wrapper) {
                        wrapper.getAdWrapper().putString("unitId", unitId);
                        wrapper.getAdWrapper().putString("load_portal", loadPortal);
                    }

                    @Override
                    public void onAdError(String unitId, com.talnero.ads.base.AdException error) {

                    }
                }, adType, false, loadPortal);
            }
        }
    }

    /**
     * Single-unit form: the same config check and portal naming, then a preload with a null
     * listener.
     */
    public static void loadAuto(String unitId, int adType, final String portal) {
        boolean needAutoLoad = AdConfig.needAutoLoad(getLayerLabel(adType), true);
        Logger.d(TAG, unitId + "#loadAuto portal = " + portal + " adType = " + getLayerLabel(adType) + " needAutoLoad = " + needAutoLoad);
        if (!needAutoLoad) {
            return;
        }

        final String loadPortal = "auto_" + portal;
        actualLoad(unitId, null, adType, false, loadPortal);

    }

    public static String getLayerLabel(int adType) {
        return adType == InterstitialAd.TYPE_AD ? "itl" : adType == RewardedAd.TYPE_AD ? "rwd" : "unk";
    }

    /**
     * True only when all three hold: the main activity state is 4 or 5, the showing prefix is
     * non-empty and equals unitId, and unitId appears in the configured single-source list.
     */
    public static boolean isSingleInstanceAdSourceShowing(String unitId) {
        boolean singleAdShowing = ActivityHolder.mainActivityState == 4
                || ActivityHolder.mainActivityState == 5;
        boolean curAdSourceShowing = !TextUtils.isEmpty(sShowingScreenAdPrefix) &&
                TextUtils.equals(sShowingScreenAdPrefix, unitId)
                && singleAdShowing;

        String singleSourceAds = CloudConfig.getStringWithDefault(ObjectStore.getContext(),
                "single_ad_source", DEFAULT_SINGLE_AD_SOURCE);
        final boolean isSingleAd = singleSourceAds.contains(unitId);
        return curAdSourceShowing && isSingleAd;
    }

    /**
     * Shorthand that always loads with isLoadForShow false, so the listener is not registered and
     * the cache shortcut is skipped.
     */
    public static void loadFullScreenAd(String unitId, IAdLoadListener adLoadListener, int adType) {
        loadFullScreenAd(unitId, adLoadListener, adType, false);
    }
}
