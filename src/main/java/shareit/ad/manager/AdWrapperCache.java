package shareit.ad.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import shareit.ad.applovin.AppLovinBannerLoader;
import shareit.ad.applovin.AppLovinInterstitialLoader;
import shareit.ad.applovin.AppLovinRewardedLoader;
import shareit.ad.base.AdPreloadListener;
import shareit.ad.cachehelper.AdCacheManager;
import shareit.ad.config.AdActionListener;
import shareit.ad.config.AdConfig;
import shareit.ad.config.AdContext;
import shareit.ad.config.AdGroupLoadListener;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.ActivityHolder;
import shareit.ad.layer.AdLayer;
import shareit.ad.layer.LoadedItems;
import shareit.ad.loader2.BaseAdLoader;

/**
 * Loads layers and keeps the preloaded ads by layer id. A layer load takes the layer's ad items
 * (AdConfig.getLayerInfo) in config order and hands each to the loader that takes its ad id,
 * until one loads: loadAd gives the ads to its listener, startPreload keeps them here. Results
 * and cache changes are handled on the main thread.
 */
public class AdWrapperCache {
    public static final String TAG = "AD.Cache";

    /**
     * The loader classes, one line per network. A request goes to the first loader whose
     * validate() does not answer 9003 (not its ad id).
     */
    public static final Class<?>[][] NETWORK_LOADERS = {
            {AppLovinBannerLoader.class, AppLovinInterstitialLoader.class, AppLovinRewardedLoader.class},
            {shareit.ad.fyber.FyberBannerLoader.class, shareit.ad.fyber.FyberInterstitialLoader.class, shareit.ad.fyber.FyberRewardedVideoLoader.class},
            {shareit.ad.ironsource.IronSourceBannerLoader.class, shareit.ad.ironsource.IronSourceInterstitialLoader.class, shareit.ad.ironsource.IronSourceRewardedLoader.class},
            {shareit.ad.mopub.MopubBannerLoader.class, shareit.ad.mopub.MopubInterstitialLoader.class, shareit.ad.mopub.MopubRewardedLoader.class},
            {shareit.ad.adcolony.AdColonyBannerLoader.class, shareit.ad.adcolony.AdColonyInterstitialLoader.class, shareit.ad.adcolony.AdColonyRewardedLoader.class},
            {shareit.ad.facebook.FacebookInterstitialLoader.class, shareit.ad.facebook.FacebookNativeLoader.class,
                    shareit.ad.facebook.FbBannerLoader.class, shareit.ad.facebook.FbNativeBannerLoader.class, shareit.ad.facebook.FbRewardedLoader.class},
            {shareit.ad.admob.AdMobInterstitialLoader.class},
            {shareit.ad.unity.UnityBannerLoader.class},
    };

    /** Preloaded ads by layer id. */
    public static final Map<String, List<AdResult>> cachedAds = new ConcurrentHashMap<>();
    /** Layers with a preload running. */
    public static final Set<String> preloadingLayers = ConcurrentHashMap.newKeySet();
    /** Requests handed to a loader and not answered yet, with their layer load. */
    public static final Map<AdRequest2, LayerLoad> pendingLoads = new ConcurrentHashMap<>();
    /** One loader per class, built on first use. */
    public static final Map<Class<?>, BaseAdLoader> loaders = new ConcurrentHashMap<>();
    /**
     * One AdContext shared by every loader built here.
     */
    public static final AdContext adContext = new AdContext();

    public static AdConfig getAdConfig() {
        // Null until the SDK has started.
        return ActivityHolder.isInitialized() ? AdConfig.getInstance() : null;
    }

    /**
     * The stored list of the layer's ads, edited in place by its callers.
     */
    public static List<AdResult> getWrappersByInfo(AdLayer layer) {
        if (layer == null) {
            return null;
        }
        List<AdResult> list = cachedAds.get(layer.layerId);
        // A new layer gets an empty list, so callers always have a list to lock and edit.
        if (list == null) {
            list = new ArrayList<>();
            cachedAds.put(layer.layerId, list);
        }
        return list;
    }

    /**
     * The layer's usable ads whose prefix holds the type (null: any type). Ads no longer usable
     * leave the cache; expired ones are also cleared from the ad cache database.
     */
    public static List<AdResult> getWrappersByType(AdLayer layer, String type) {
        List<AdResult> stored = getWrappersByInfo(layer);
        List<AdResult> results = new ArrayList<>();
        if (stored == null) {
            return results;
        }
        synchronized (stored) {
            for (Iterator<AdResult> iterator = stored.iterator(); iterator.hasNext(); ) {
                AdResult result = iterator.next();
                // An ad that is not valid leaves the cache. If it is also not ready, it counts as
                // expired and is removed from the database as well.
                if (!result.isValid()) {
                    iterator.remove();
                    if (!result.isReady()) {
                        AdCacheManager.clearExpireAd(ObjectStore.getContext(), result.adKey, result.request.placementId);
                    }
                } else if (type == null || result.request.prefix.contains(type)) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Puts the ads back in their layers' lists, keeping each ad once.
     */
    public static void saveWrappers(List<AdResult> results) {
        if (results == null) {
            return;
        }
        for (AdResult result : results) {
            // Ads without a layer id are not stored.
            if (TextUtils.isEmpty(result.layerId)) {
                continue;
            }
            List<AdResult> stored = cachedAds.get(result.layerId);
            if (stored == null) {
                stored = new ArrayList<>();
                cachedAds.put(result.layerId, stored);
            }
            // Adding to the list being iterated would throw ConcurrentModificationException;
            // contains() keeps an ad from being stored twice.
            if (stored != results && !stored.contains(result)) {
                stored.add(result);
            }
        }
    }

    public static void setAdActionListener(AdResult result, AdActionListener listener) {
        result.actionListener = listener;
    }

    /**
     * Loads the layer for show: the layer's first usable preloaded ad, taken out of the cache, goes
     * to the listener; without one, a load starts and its ads go to the listener, not to the cache.
     */
    public static void loadAd(final AdLayer layer, final AdGroupLoadListener listener) {
        List<AdResult> usable = getWrappersByType(layer, null);
        if (!usable.isEmpty()) {
            // Only the first usable ad is taken. The copy keeps the list the listener gets
            // separate from the cache.
            final List<AdResult> cached = new ArrayList<>(usable.subList(0, 1));
            List<AdResult> stored = getWrappersByInfo(layer);
            synchronized (stored) {
                // Removed before the listener runs, so a later load cannot hand out the same ad.
                stored.remove(cached.get(0));
            }
            Logger.d(TAG, layer.layerId + "#loadAd from cache " + cached.get(0));
            // The listener is always called on the main thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAdLoaded(layer.layerId, cached);
                }
            });
            return;
        }
        Logger.d(TAG, layer.layerId + "#loadAd " + layer.adType);
        // A show load neither checks nor sets preloadingLayers, so it runs even while a preload of
        // the layer runs.
        new LayerLoad(layer, listener, null).start();
    }

    /**
     * Loads the layer into the cache, now (sync) or from the main loop; skipped while a preload of
     * the layer runs or the layer holds maxCount usable ads.
     */
    public static void startPreload(final AdLayer layer, boolean sync, AdPreloadListener listener) {
        // The add comes after the size check, so a full layer is never marked. The mark is removed
        // only when the load succeeds or runs out of items, or by AdLayer.resetLoadState.
        if (getWrappersByType(layer, null).size() >= layer.maxCount || !preloadingLayers.add(layer.layerId)) {
            Logger.d(TAG, layer.layerId + "#startPreload skipped, running or full");
            return;
        }
        Logger.d(TAG, layer.layerId + "#startPreload " + layer.adType + " sync = " + sync);
        final LayerLoad load = new LayerLoad(layer, null, listener);
        if (sync) {
            load.start();
        } else {
            // Posted even from the main thread, so the load starts after the current main-thread
            // task.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    load.start();
                }
            });
        }
    }

    /**
     * The loader that takes the request, or null.
     */
    public static BaseAdLoader findLoader(AdRequest2 request) {
        for (Class<?>[] network : NETWORK_LOADERS) {
            for (Class<?> clazz : network) {
                BaseAdLoader loader = loaders.get(clazz);
                if (loader == null) {
                    try {
                        // Needs a public (AdContext) constructor. A class without one is not
                        // stored, so it is logged and skipped again on every call.
                        loader = (BaseAdLoader) clazz.getConstructor(AdContext.class).newInstance(adContext);
                        loaders.put(clazz, loader);
                    } catch (Exception e) {
                        Logger.e(TAG, "#findLoader " + clazz.getName() + " e = " + e);
                        continue;
                    }
                }
                // Any answer but 9003 claims the request, even 9019, so a disabled type fails at
                // this loader instead of passing to the next.
                if (loader.validate(request) != 9003) {
                    return loader;
                }
            }
        }
        return null;
    }

    /**
     * A loader's answer: handed to its layer load on the main thread.
     */
    public static void onLoaded(final AdRequest2 request, final List<AdResult> results) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // remove() lets each request be answered only once; a second answer finds no layer
                // load.
                LayerLoad load = pendingLoads.remove(request);
                if (load == null) {
                    Logger.w(TAG, request.getKey() + "#onLoaded no layer load waits for it");
                    return;
                }
                load.onLoaded(request, results);
            }
        });
    }

    public static void onError(final AdRequest2 request, final String loader, final AdException e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null request has no layer load to tell.
                LayerLoad load = request == null ? null : pendingLoads.remove(request);
                if (load != null) {
                    load.onError(request, loader, e);
                }
            }
        });
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs before this returns; from other threads it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * One load of a layer: its items, tried one after another.
     */
    public static class LayerLoad {
        public final AdLayer layer;
        public final AdGroupLoadListener listener;
        public final AdPreloadListener preloadListener;
        /**
         * Ties this load's requests together; in loader mode 1, only one request per sid runs at a
         * time.
         */
        public final String sid = UUID.randomUUID().toString();
        public List<AdRequest2> items;
        public int next;
        public AdException lastError;
        /**
         * Empty until an item fails; it is reported along with the final error.
         */
        public String lastAdId = "";
        public String lastLoader = "";

        public LayerLoad(AdLayer layer, AdGroupLoadListener listener, AdPreloadListener preloadListener) {
            this.layer = layer;
            this.listener = listener;
            this.preloadListener = preloadListener;
        }

        public void start() {
            // Used without a null check, so getLayerInfo must return an object, which may have no
            // entries.
            LoadedItems loadedItems = AdConfig.getInstance().getLayerInfo(layer.layerId);
            items = loadedItems.entries;
            if (items.isEmpty()) {
                // the unit has no layer config
                lastError = new AdException(1003);
            }
            // With no items, loadNext reports the 1003 failure at once.
            loadNext();
        }

        public void loadNext() {
            // next only moves forward, so each item is tried at most once per load.
            while (next < items.size()) {
                AdRequest2 request = items.get(next++);
                request.layerSid = sid;
                // The layer's extras (load portal, layer type) are copied onto every request.
                request.putAll(layer);
                BaseAdLoader loader = findLoader(request);
                if (loader == null) {
                    Logger.d(TAG, request.getKey() + "#loadNext no loader");
                    // No loader took this ad id; lastLoader keeps the value from the previous
                    // failure.
                    lastError = new AdException(9003);
                    lastAdId = request.adId;
                    continue;
                }
                Logger.d(TAG, request.getKey() + "#loadNext " + loader.getClass().getSimpleName());
                // Registered before load(): a loader that refuses or answers at once on the main
                // thread reaches onLoaded/onError inline, and they must find this load.
                pendingLoads.put(request, this);
                loader.load(request);
                return;
            }
            // Reached only after every item has been tried or skipped.
            Logger.d(TAG, layer.layerId + "#layer failed " + lastError);
            if (listener != null) {
                listener.onAdError(layer.layerId, lastAdId, lastLoader, lastError);
            } else {
                // Only a preload clears the mark; a show load never set it.
                preloadingLayers.remove(layer.layerId);
                if (preloadListener != null) {
                    preloadListener.onAdError(layer.layerId, lastAdId, lastLoader, lastError);
                }
            }
        }

        public void onLoaded(AdRequest2 request, List<AdResult> results) {
            if (results == null || results.isEmpty()) {
                // An empty answer counts as failure 1001, and the next item is tried.
                onError(request, "", new AdException(1001));
                return;
            }
            for (AdResult result : results) {
                // Ties the ads to the requested layer, which saveWrappers files them under.
                result.layerId = layer.layerId;
                if (result.getUnitId() == null) {
                    // Ads without a unit id get the game's placement.
                    result.putString("unitId", layer.getPlacement());
                }
            }
            Logger.d(TAG, layer.layerId + "#loaded " + request.getKey());
            if (listener != null) {
                listener.onAdLoaded(layer.layerId, new ArrayList<>(results));
            } else {
                preloadingLayers.remove(layer.layerId);
                // The first item that loads ends the load; the remaining items are not tried.
                saveWrappers(results);
            }
        }

        public void onError(AdRequest2 request, String loader, AdException e) {
            lastError = e;
            lastAdId = request.adId;
            lastLoader = loader;
            // After a failure the next item in config order is tried.
            loadNext();
        }
    }
}
