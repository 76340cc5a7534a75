/*
 * Loads IronSource demand-only interstitials by placement id and hands them out as show-once
 * handles. doStartLoad refuses a request after a recent no-fill, or when any placement this
 * instance requested earlier already has an ad ready. Otherwise startLoad records the request in
 * pendingRequests and requestedIds, stamps its start time and asks the SDK to load. The SDK
 * answers through one process-wide listener, set up by the first startLoad of any instance. That
 * listener finds the waiting request by placement id and reports load success or failure,
 * impression, click and close. A successful load yields an InterstitialAd2, which shows its
 * placement at most once.
 */
package shareit.ad.ironsource;

import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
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
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class IronSourceInterstitialLoader extends AbstractIronSourceLoader {

    /**
     * This is static because the SDK listener is process-wide. After the first loader instance
     * registers, later instances never register again, and callbacks go to the first instance's
     * pendingRequests.
     */
    public static AtomicBoolean loadRegistered = new AtomicBoolean(false);
    /**
     * Set only on the instance that won the registration in registerListener; it stays null on
     * every other instance.
     */
    public ISDemandOnlyInterstitialListener demandOnlyListener;
    /**
     * Holds every placement this instance has started. Nothing in this class removes entries, and
     * doStartLoad checks all of them for a ready ad.
     */
    public Set<String> requestedIds = new HashSet<>();
    /**
     * Overwritten on each successful load, so it holds only the most recent ad.
     */
    public InterstitialAd2 interstitialAd;
    /** The loads waiting for the SDK's answer, by placement id. */
    public Map<String, AdRequest2> pendingRequests = new HashMap<>();

    public IronSourceInterstitialLoader(AdContext ad) {
        super(ad);
        // These assignments run after the parent constructor, so they replace the "ironsource"
        // source name set there.
        idPrefix = "ironsourceitl";
        sourceName = "ironsourceitl";
        priority = 1;
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        Logger.d("AD.Loader.ISItl", "doStartLoad:" + request.placementId);
        // A recent no-fill fails the request with 1001 without calling the SDK.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        IronSourceHelper.initializeIronSource();
        // Any ready earlier placement blocks the new load. For example, with requestedIds {A, B}
        // and B ready, a request for C gets error 9018 and C is never loaded.
        for (String id : requestedIds) {
            if (IronSource.isISDemandOnlyInterstitialReady(id)) {
                Logger.d("AD.Loader.ISItl", request.placementId + "#doStartLoad: Return with cache " + id);

                notifyAdError(request, new AdException(9018));
                return;
            }
        }

        startLoad(request);
    }

    @Override
    public int validate(AdRequest2 request) {
        // The prefix must equal "ironsourceitl" exactly, unlike the banner loader's startsWith
        // check.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.equals("ironsourceitl")) {
            return 9003;
        }
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    /**
     * Each request is tracked under its placement id, so the callbacks of a placement answer its
     * own request when loads overlap.
     */
    public final void startLoad(AdRequest2 request) {
        // The entry is stored before the SDK load call so the callback can find it. A second load
        // of the same placement replaces the earlier entry, so only the latest request is
        // answered.
        pendingRequests.put(request.placementId, request);
        requestedIds.add(request.placementId);

        Logger.d("AD.Loader.ISItl", "doStartLoad() requestedIdList = " + requestedIds);
        request.putLong("st", System.currentTimeMillis());
        Logger.d("AD.Loader.ISItl", "doStartLoad() " + request.placementId);
        Log.d("AD.Loader.ISItl", "#load placementId = " + request.placementId);
        // Registration happens before the load call so a listener is in place when the SDK
        // answers.
        registerListener();
        IronSource.loadISDemandOnlyInterstitial(request.placementId);
    }

    // The SDK listener is global, so it is registered only once
    public final void registerListener() {
        // Only the first caller across all instances changes the flag from false to true and goes
        // on; every later call returns here.
        if (!loadRegistered.compareAndSet(false, true)) return;

        demandOnlyListener = new ISDemandOnlyInterstitialListener() {
            @Override
            public void onInterstitialAdReady(String placementId) {
                Logger.d("AD.Loader.ISItl", "onInterstitialAdReady: " + placementId);
                // Removing the entry, here and on failure, means a second callback for the same
                // placement finds nothing and is dropped.
                AdRequest2 pendingRequest = pendingRequests.remove(placementId);
                // Callbacks for a placement with no load started are dropped.
                if (null == pendingRequest) return;
                long duration = System.currentTimeMillis() - pendingRequest.getLong("st", 0);
                Logger.d("AD.Loader.ISItl", "onAdLoaded() " + pendingRequest.placementId + ", duration: " + duration);

                List<AdResult> results = new ArrayList<>();
                // pendingRequest is the load of the callback's placementId, so the ad is built
                // from that placement.
                interstitialAd = new InterstitialAd2(pendingRequest.placementId);
                // The lifetime is one hour, 3,600,000 ms. The key comes from the placement id, not
                // from the ad object.
                results.add(new AdResult(pendingRequest, 1 * 60 * 60 * 1000l,
                        interstitialAd, IronSourceInterstitialLoader.this.getAdKey(pendingRequest.placementId)));
                notifyAdLoaded(pendingRequest, results);
            }

            @Override
            public void onInterstitialAdOpened(String placementId) {
                Logger.d("AD.Loader.ISItl", "onInterstitialAdOpened: " + placementId);
                // Impression, click and close are reported by placement id string, with no
                // pending-request lookup, so they are sent even when no load is waiting.
                notifyAdImpression(placementId);
            }

            @Override
            public void onInterstitialAdLoadFailed(String placementId, IronSourceError ironSourceError) {
                Logger.d("AD.Loader.ISItl", "onInterstitialAdLoadFailed: " + placementId + "; ironSourceError = " + ironSourceError);

                AdRequest2 pendingRequest = pendingRequests.remove(placementId);
                if (null == pendingRequest) return;
                long duration = System.currentTimeMillis() - pendingRequest.getLong("st", 0);
                // The helper turns the SDK error into the AdException passed to notifyAdError.
                AdException error = IronSourceHelper.parseISError(ironSourceError);
                Logger.d("AD.Loader.ISItl", "onError() " + pendingRequest.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                notifyAdError(pendingRequest, error);
            }

            @Override
            public void onInterstitialAdShowFailed(String placementId, IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                Logger.d("AD.Loader.ISItl", "onInterstitialAdClicked: " + placementId);
                notifyAdClicked(placementId);
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                Logger.d("AD.Loader.ISItl", "onInterstitialAdClosed: " + placementId);
                // Close is sent as extra event code 2 with no extra data; the rewarded loader uses
                // the same code for its close.
                notifyAdExtraEvent(2, placementId, null);
            }
        };
        IronSource.setISDemandOnlyInterstitialListener(demandOnlyListener);
    }

    /**
     * Holds only the placement id; the SDK keeps the loaded ad and shows it by that id.
     */
    public static class InterstitialAd2 implements AdDisplayable {

        public String placementId;
        public boolean shown;

        public InterstitialAd2(String id) {
            this.placementId = id;
        }

        @Override
        public Object getAd() {
            return placementId;
        }

        @Override
        public boolean isReady() {
            // Ready only if this handle has not been shown and the SDK still reports an ad for the
            // placement.
            return !shown && IronSource.isISDemandOnlyInterstitialReady(placementId);
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.w("AD.Loader.ISItl", "#show isCalled but it's not valid");
                return;
            }

            IronSource.showISDemandOnlyInterstitial(placementId);
            // Setting the flag after the show call makes later isReady calls false, so a second
            // show only logs a warning.
            shown = true;
        }

    }
}
