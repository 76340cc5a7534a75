package shareit.ad.loader2;

import android.text.TextUtils;

import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shareit.ad.config.AdConfig;
import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.layer.AdDetail;
import shareit.ad.manager.AdWrapperCache;

/**
 * Base of every network loader. AdWrapperCache hands a request to load(): validate() decides
 * whether the loader takes it (9003: not this loader's ad id), then the request runs, or waits
 * while the loader is at its parallel limit, and the subclass's doStartLoad asks the network SDK.
 * The subclass answers with notifyAdLoaded / notifyAdError, and reports show events of the ads it
 * delivered with notifyAdImpression / notifyAdClicked / notifyAdExtraEvent, passing the object it
 * built the ad's key from (getAdKey) or, for banners, the view.
 */
public abstract class BaseAdLoader {
    public static final String TAG = "AD.Loader.Base";
    /** Parallel loads per loader when ad_loader_config.parallel_count names none. */
    public static final int DEFAULT_PARALLEL_COUNT = 10;

    public AdContext adContext;
    public String sourceName;
    public String idPrefix;
    public String retryIntervals;
    public int priority;
    /** With timeout (seconds): how many loads a registered channel may report within it. */
    public int capacity;
    public long timeout;
    /** 1: one load at a time per layer load, the others wait. */
    public int loadMode;
    /**
     * Both lists are read and changed only under waitingLock.
     */
    public List<AdRequest2> runningRequests = new ArrayList<>();
    public List<AdRequest2> waitingRequests = new ArrayList<>();
    public final Object waitingLock = new Object();

    /** The ads this loader delivered, by ad key, so their show events find them. */
    public final Map<String, AdResult> deliveredResults = new ConcurrentHashMap<>();
    /** Per ad id: when the network last had no fill. */
    public static final Map<String, Long> noFillTimes = new ConcurrentHashMap<>();
    /**
     * Each channel's list is locked on itself when read or changed.
     */
    public final Map<String, List<Long>> channelReports = new ConcurrentHashMap<>();

    public BaseAdLoader(AdContext adContext) {
        this.adContext = adContext;
    }

    public abstract void doStartLoad(AdRequest2 request);

    /**
     * 0 when the loader takes the request; subclasses check their ad id first (9003) and then call
     * this. A type listed in ad_disable_type is refused with 9019.
     */
    public int validate(AdRequest2 request) {
        // A null request or an empty prefix is refused as not this loader's.
        if (request == null || TextUtils.isEmpty(request.prefix)) {
            return 9003;
        }
        if (AdConfig.getInstance().isDisableAdType(request.prefix)) {
            return 9019;
        }
        return 0;
    }

    public final void load(AdRequest2 request) {
        int code = validate(request);
        if (code != 0) {
            Logger.d(TAG, request.getKey() + "#load refused " + code);
            // A refused request never entered runningRequests, so onRequestDone starts nothing for
            // it.
            notifyAdError(request, new AdException(code));
            return;
        }
        // The check and the add happen under one lock, so two callers cannot both pass the limit.
        synchronized (waitingLock) {
            if (mustWait(request)) {
                Logger.d(TAG, request.getKey() + "#load waits, running = " + runningRequests.size());
                waitingRequests.add(request);
                return;
            }
            runningRequests.add(request);
        }
        // Started outside the lock, so an SDK call that blocks or answers at once does not hold
        // waitingLock.
        doStartLoad(request);
    }

    public boolean mustWait(AdRequest2 request) {
        // In mode 1 the parallel limit is ignored: only one request per layer load (layerSid) runs
        // at a time.
        if (loadMode == 1) {
            for (AdRequest2 running : runningRequests) {
                if (TextUtils.equals(running.layerSid, request.layerSid)) {
                    return true;
                }
            }
            return false;
        }
        // E.g. without a sourceName the limit is 10, and with 10 running the 11th request waits.
        int max = TextUtils.isEmpty(sourceName) ? DEFAULT_PARALLEL_COUNT
                : AdConfig.getMaxParallelCount(sourceName, DEFAULT_PARALLEL_COUNT);
        return runningRequests.size() >= max;
    }

    /**
     * Ends a running request and starts the first waiting one that may run now. A request that
     * was not running (refused, or failed while waiting) starts nothing.
     */
    public void onRequestDone(AdRequest2 request) {
        AdRequest2 next = null;
        synchronized (waitingLock) {
            if (!runningRequests.remove(request)) {
                return;
            }
            // At most one waiting request starts per finished one, the first in arrival order that
            // may run; in mode 1 this can pass over earlier requests of a layer load that is still
            // busy.
            for (Iterator<AdRequest2> iterator = waitingRequests.iterator(); iterator.hasNext(); ) {
                AdRequest2 waiting = iterator.next();
                if (!mustWait(waiting)) {
                    iterator.remove();
                    runningRequests.add(waiting);
                    next = waiting;
                    break;
                }
            }
        }
        if (next != null) {
            // Started outside the lock for the same reason as in load().
            doStartLoad(next);
        }
    }

    /**
     * True while the network's last no fill for this ad id is younger than
     * ad_loader_config.no_fill_interval (ms).
     */
    public boolean hasRecentNoFill(AdRequest2 request) {
        Long time = noFillTimes.get(request.adId);
        // E.g. with an interval of 60000 ms, a no fill 30 s ago gives true.
        return time != null && System.currentTimeMillis() - time < AdConfig.getNoFillInterval();
    }

    /**
     * Records a no fill for the request's ad id.
     */
    public void finishLoad(AdRequest2 request) {
        noFillTimes.put(request.adId, System.currentTimeMillis());
    }

    public void notifyAdLoaded(AdRequest2 request, List<AdResult> results) {
        Logger.d(TAG, request.getKey() + "#notifyAdLoaded " + results.size());
        // Ads that are no longer ready are dropped first, so the map does not keep them; show
        // events for them are then no longer found.
        for (Iterator<AdResult> iterator = deliveredResults.values().iterator(); iterator.hasNext(); ) {
            if (!iterator.next().isReady()) {
                iterator.remove();
            }
        }
        List<AdResult> details = new ArrayList<>();
        for (AdResult loaded : results) {
            // Every delivered ad becomes an AdDetail; a wrapped ad is a new object, not the one
            // the subclass built.
            AdResult result = loaded instanceof AdDetail ? loaded : new AdDetail(loaded);
            // Without a sourceName the request prefix stands as the source name.
            result.sourceName = TextUtils.isEmpty(sourceName) ? request.prefix : sourceName;
            // An ad whose key was already delivered replaces the earlier entry.
            deliveredResults.put(result.adKey, result);
            details.add(result);
        }
        // The slot is freed and the next waiting request started before the layer load hears of
        // the result.
        onRequestDone(request);
        AdWrapperCache.onLoaded(request, details);
    }

    public void notifyAdError(AdRequest2 request, AdException e) {
        // A null request is allowed here; onRequestDone then finds nothing running.
        Logger.d(TAG, (request == null ? "" : request.getKey()) + "#notifyAdError " + e.getMessage());
        onRequestDone(request);
        AdWrapperCache.onError(request, getClass().getSimpleName(), e);
    }

    public void notifyAdClicked(Object ad) {
        AdResult result = findResult(ad);
        if (result != null && result.actionListener != null) {
            result.actionListener.onAdClicked(result.layerId, result);
        }
    }

    public void notifyAdImpression(Object ad) {
        AdResult result = findResult(ad);
        if (result != null && result.actionListener != null) {
            result.actionListener.onAdImpression(result.layerId, result);
        }
    }

    public void notifyAdExtraEvent(int event, Object ad, Map<String, Object> extras) {
        AdResult result = findResult(ad);
        if (result != null && result.actionListener != null) {
            result.actionListener.onAdExtraEvent(event, result.layerId, result, extras);
        }
    }

    /**
     * The delivered ad an event object stands for: by its key, or, for banners, by its view.
     */
    public AdResult findResult(Object ad) {
        if (ad == null) {
            return null;
        }
        // A banner's view gets an identity key that is not in the map, so the lookup falls through
        // to the view scan below.
        AdResult result = deliveredResults.get(getAdKey(ad));
        if (result != null) {
            return result;
        }
        for (AdResult delivered : deliveredResults.values()) {
            if (delivered.getAd() instanceof AdViewProvider && ((AdViewProvider) delivered.getAd()).getView() == ad) {
                return delivered;
            }
        }
        Logger.w(TAG, "#findResult no ad for " + ad);
        return null;
    }

    /**
     * The key an ad's events are reported under: a network that reports by placement id gives a
     * String, which keys by its value; any other object keys by its identity.
     */
    public String getAdKey(Object ad) {
        if (ad instanceof String) {
            // E.g. sourceName "x" and placement "p1" give "x_p1"; a null sourceName gives
            // "null_p1".
            return sourceName + "_" + ad;
        }
        // Distinct objects give distinct keys even when they are equal.
        return ad.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(ad));
    }

    /**
     * ad_expired's value for the key, else defValue (ms).
     */
    public long getExpireDuration(String key, long defValue) {
        return AdConfig.getInstance().getExpiredTime(key, defValue);
    }

    public boolean isPlatformAvailable(String platform) {
        return !AdConfig.getInstance().isDisableAdType(platform);
    }

    public void registerChannel(String channel) {
        // Replaces any earlier list, so reports made before are dropped.
        channelReports.put(channel, new ArrayList<Long>());
    }

    /**
     * True when the channel has reported capacity loads within the last timeout seconds.
     */
    public boolean checkPlacement(String channel) {
        List<Long> times = channelReports.get(channel);
        if (times == null) {
            // A channel that was never registered is never full.
            return false;
        }
        synchronized (times) {
            // E.g. timeout 30 drops reports older than 30000 ms; with capacity 0 a registered
            // channel is always full.
            long since = System.currentTimeMillis() - timeout * 1000;
            for (Iterator<Long> iterator = times.iterator(); iterator.hasNext(); ) {
                if (iterator.next() < since) {
                    iterator.remove();
                }
            }
            return times.size() >= capacity;
        }
    }

    public void reportPlacement(String channel) {
        List<Long> times = channelReports.get(channel);
        // Reports for a channel that was never registered are ignored.
        if (times != null) {
            synchronized (times) {
                times.add(System.currentTimeMillis());
            }
        }
    }
}
