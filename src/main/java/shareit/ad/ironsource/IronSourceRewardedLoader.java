/*
 * Loads IronSource demand-only rewarded videos by placement id and hands them out as show-once
 * RewardedAd handles. doStartLoad refuses a request after a recent no-fill, or when any placement
 * this instance requested earlier already has a video available. Otherwise startLoad records the
 * request, stamps its start time and asks the SDK to load. One process-wide listener, registered
 * by the first startLoad of any instance, matches each callback to its waiting request by
 * placement id. It reports load success or failure, impression, click, reward and close through
 * the notify calls.
 */
package shareit.ad.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class IronSourceRewardedLoader extends AbstractIronSourceLoader {

    /**
     * Shared by all rewarded loader instances. It is a separate flag from the interstitial
     * loader's field of the same name, so the two listeners are registered independently.
     */
    public static AtomicBoolean loadRegistered = new AtomicBoolean(false);
    /**
     * Non-null only on the instance whose registerListener call won the flag.
     */
    public ISDemandOnlyRewardedVideoListener demandOnlyListener;
    public Set<String> requestedIds = new HashSet<>();
    /**
     * Replaced on every successful load; it keeps only the latest handle.
     */
    public RewardedAd rewardedAd;
    /** The loads waiting for the SDK's answer, by placement id. */
    public Map<String, AdRequest2> pendingRequests = new HashMap<>();

    public IronSourceRewardedLoader(AdContext ad) {
        super(ad);
        idPrefix = "ironsourcerwd";
        // Runs after the parent constructor, so this name replaces the preset "ironsource".
        sourceName = "ironsourcerwd";
        priority = 1;
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        Logger.d("AD.Loader.ISRwd", "doStartLoad:" + request.placementId);
        // A recent no-fill fails with 1001 before the SDK is touched.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        IronSourceHelper.initializeIronSource();
        // One available video under any earlier placement fails the new request with 9018. For
        // example, with {X} requested and X available, a request for Y is not loaded.
        for (String id : requestedIds) {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(id)) {
                Logger.d("AD.Loader.ISRwd", request.placementId + "#doStartLoad: Return with cache " + id);
                notifyAdError(request, new AdException(9018));
                return;
            }
        }

        startLoad(request);
    }

    @Override
    public int validate(AdRequest2 request) {
        // Only the exact prefix "ironsourcerwd" passes; anything else, including null or empty,
        // returns 9003.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.equals("ironsourcerwd")) {
            return 9003;
        }
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    /**
     * pendingRequests holds each request under its placement id until its callback answers it,
     * and requestedIds only grows.
     */
    public final void startLoad(AdRequest2 request) {
        pendingRequests.put(request.placementId, request);
        requestedIds.add(request.placementId);

        Logger.d("AD.Loader.ISRwd", "doStartLoad() requestedIdList = " + requestedIds);
        request.putLong("st", System.currentTimeMillis());
        Logger.d("AD.Loader.ISRwd", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISRwd", "#load placementId = " + request.placementId);
        // The listener is registered before the load call so it is present when the SDK answers.
        registerListener();
        IronSource.loadISDemandOnlyRewardedVideo(request.placementId);
    }

    // The SDK listener is global, so it is registered only once
    public final void registerListener() {
        // compareAndSet lets exactly one caller in the process go on to build and install the
        // listener.
        if (!loadRegistered.compareAndSet(false, true)) return;
        demandOnlyListener = new ISDemandOnlyRewardedVideoListener() {
            @Override
            public void onRewardedVideoAdLoadSuccess(String placementId) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdLoadSuccess: " + placementId);
                // Taking the entry out means a repeated success or failure callback for this
                // placement finds nothing.
                AdRequest2 pendingRequest = pendingRequests.remove(placementId);
                // If no request of this placement is pending, the callback is ignored.
                if (null == pendingRequest) return;
                long duration = System.currentTimeMillis() - pendingRequest.getLong("st", 0);
                Logger.d("AD.Loader.ISRwd", "onAdLoaded() " + pendingRequest.placementId + ", duration: " + duration);

                List<AdResult> results = new ArrayList<>();
                // pendingRequest is the load of the callback's placement. The result is cached for
                // one hour, 3,600,000 ms.
                rewardedAd = new RewardedAd(pendingRequest.placementId);
                // The key is built from the placement id, so every result for one placement shares
                // a key.
                results.add(new AdResult(pendingRequest, 1 * 60 * 60 * 1000l,
                        rewardedAd, IronSourceRewardedLoader.this.getAdKey(pendingRequest.placementId)));
                notifyAdLoaded(pendingRequest, results);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError ironSourceError) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdLoadFailed: " + placementId + "; ironSourceError = " + ironSourceError);

                AdRequest2 pendingRequest = pendingRequests.remove(placementId);
                if (null == pendingRequest) return;
                long duration = System.currentTimeMillis() - pendingRequest.getLong("st", 0);
                // The helper maps the SDK error, which may be null, to the AdException sent with
                // notifyAdError.
                AdException error = IronSourceHelper.parseISError(ironSourceError);
                Logger.d("AD.Loader.ISRwd", "onError() " + pendingRequest.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                notifyAdError(pendingRequest, error);
            }

            @Override
            public void onRewardedVideoAdOpened(String placementId) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdOpened: " + placementId);
                // Impression, click, reward and close are keyed by placement id and do not look at
                // pendingRequests.
                notifyAdImpression(placementId);
            }

            @Override
            public void onRewardedVideoAdShowFailed(String placementId, IronSourceError ironSourceError) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdShowFailed: %s %s", placementId, ironSourceError);
            }

            @Override
            public void onRewardedVideoAdClicked(String placementId) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdClicked: %s", placementId);
                notifyAdClicked(placementId);
            }

            @Override
            public void onRewardedVideoAdRewarded(String placementId) {
                Logger.d("AD.Loader.ISRwd", "onRewardedVideoAdRewarded: %s", placementId);
                // The reward is sent as extra event code 4, with a map that carries the placement
                // id under "placement".
                Map<String, Object> map = new HashMap<>();
                map.put("placement", placementId);
                notifyAdExtraEvent(4, placementId, map);
            }

            @Override
            public void onRewardedVideoAdClosed(String placementId) {
                Logger.d("AD.Loader.ISRwd", "#onRewardedVideoAdClosed: " + placementId);
                // Close uses extra event code 2 with no data, the same code as the interstitial
                // close.
                notifyAdExtraEvent(2, placementId, null);
            }
        };
        IronSource.setISDemandOnlyRewardedVideoListener(demandOnlyListener);
    }

    /**
     * Implements AdInstance, whereas the interstitial handle implements AdDisplayable. It holds
     * only the placement id the SDK shows by.
     */
    public static class RewardedAd implements AdInstance {
        public String placementId;
        public boolean shown;

        public RewardedAd(String id) {
            this.placementId = id;
        }

        @Override
        public Object getAd() {
            return placementId;
        }

        @Override
        public boolean isReady() {
            // False once this handle has been shown, or when the SDK has no video available for
            // the placement.
            return !shown && IronSource.isISDemandOnlyRewardedVideoAvailable(placementId);
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.w("AD.Loader.ISRwd", "#show isCalled but it's not valid");
                return;
            }

            IronSource.showISDemandOnlyRewardedVideo(placementId);
            // Set after the show call, so any later show on this handle fails isReady and only
            // logs a warning.
            shown = true;
        }
    }
}
