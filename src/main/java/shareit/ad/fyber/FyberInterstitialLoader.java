/*
 * Loads Fyber full-screen interstitials for ad IDs starting with "fyberitl". validate gates the
 * request, and doStartLoad re-checks for a recent no-fill, stamps "st", initializes the SDK
 * inline, sets consent and calls requestAd. requestAd replaces the loader's spot and fullscreen
 * controller and attaches both the request listener and the events listener before issuing the
 * request. A successful load yields an AdResult holding an ItlShowHandler, a one-shot handle that
 * shows through the loader's current fullscreenController. Dismissal is reported as extra event 2,
 * and impressions and clicks are forwarded with the spot.
 */
package shareit.ad.fyber;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdConfig;

public class FyberInterstitialLoader extends FyberBaseLoader {
    public InneractiveAdSpot adSpot;
    public InneractiveFullscreenUnitController fullscreenController;
    /**
     * 3,600,000 ms, one hour, attached to each AdResult.
     */
    public long expirationMillis = 3600000L;
    /**
     * Application context, taken once in the constructor and used for SDK initialization and for
     * show.
     */
    public Context context;

    public FyberInterstitialLoader(AdContext context) {
        super(context);
        // Matches the prefix that validate requires.
        idPrefix = "fyberitl";
        this.context = adContext.getContext().getApplicationContext();
    }

    @Override
    public int validate(AdRequest2 request) {
        // Same order as the other Fyber loaders: 9003 for a null request, an empty adId or a wrong
        // prefix, 9002 below API 11, and 1001 for a recent no-fill; otherwise the base loader
        // decides.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("fyberitl")) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 11) return 9002;
        if (hasRecentNoFill(request)) {
            return 1001;
        } else {
            return super.validate(request);
        }
    }

    public final void requestAd(AdRequest2 request) {
        // Destroys the previous spot so a new request never leaves two spots attached to this
        // loader.
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
        adSpot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(fullscreenController);
        InneractiveAdRequest adRequest = new InneractiveAdRequest(request.placementId);
        configureRequest(adSpot, adRequest);
        // Both listeners are attached before requestAd is issued.
        adSpot.setRequestListener(new ItlRequestListener(request, adSpot));
        setFullscreenListener(fullscreenController);
        adSpot.requestAd(adRequest);
    }

    @Override
    public void doStartLoad(AdRequest2 adRequest) {
        // Repeats the validate sequence check so a direct call still reports error 1001 instead of
        // requesting.
        if(hasRecentNoFill(adRequest)){
            notifyAdError(adRequest, new AdException(1001));
            return;
        }
        Logger.d("AD.Loader.FyberItl", "doStartLoad() " + adRequest.placementId);
        adRequest.putLong("st", System.currentTimeMillis());
        // Runs inline on the calling thread; the consent flag is re-read from AdConfig on every
        // load.
        FyberHelper.initialize(context);
        InneractiveAdManager.setGdprConsent(AdConfig.getInstance().canCollectData());
        requestAd(adRequest);
    }

    /**
     * One-shot handle: after a successful show, shown stays true, so isReady returns false and
     * later show calls only log a warning.
     */
    public class ItlShowHandler implements AdDisplayable {
        public InneractiveAdSpot adSpot;
        public boolean shown;

        public ItlShowHandler(InneractiveAdSpot adSpot) {
            this.adSpot = adSpot;
        }

        @Override
        public boolean isReady() {
            // Ready only if not yet shown, a spot is held and the SDK reports that spot as ready.
            return !shown && adSpot != null && adSpot.isReady();
        }

        @Override
        public Object getAd() {
            return adSpot;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.w("AD.Loader.FyberItl", "#show isCalled but it's not valid");
                return;
            }
            // Shows through the loader's fullscreenController field, which requestAd replaces on
            // each request, rather than through a controller held by this handler.
            fullscreenController.show(context);
            // Set only after show is called, so a call that returns early at the isReady check
            // leaves the handle usable.
            shown = true;
        }
    }

    public class ItlRequestListener implements InneractiveAdSpot.RequestListener {
        public AdRequest2 request;
        public InneractiveAdSpot adSpot;

        public ItlRequestListener(AdRequest2 request, InneractiveAdSpot adSpot) {
            this.request = request;
            this.adSpot = adSpot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberItl", "onAdLoaded() " + request.placementId + ", duration: " + duration);

            List<AdResult> result = new ArrayList<>();
            // Uses the spot captured at construction, not the callback argument, for both the
            // handler and the ad key.
            result.add(new AdResult(request, expirationMillis, new ItlShowHandler(this.adSpot), getAdKey(this.adSpot)));
            notifyAdLoaded(request, result);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
            // Code 0 with the SDK error as text; a null code becomes the string "null" through
            // concatenation.
            AdException adException = new AdException(0,"" + inneractiveErrorCode);
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberItl", "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(request, adException);
        }
    }

    /**
     * Dismissal maps to extra event 2, while impression and click go to the base notifications
     * with the spot; error state, external-app and internal-browser events are only logged.
     */
    public final void setFullscreenListener(InneractiveFullscreenUnitController unitController){
        unitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger.d("AD.Loader.FyberItl", "onAdEnteredErrorState() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                notifyAdExtraEvent(2, adSpot, null);
                Logger.d("AD.Loader.FyberItl", "onAdDismissed() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                Logger.d("AD.Loader.FyberItl", "onAdWillOpenExternalApp() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {
                notifyAdImpression(adSpot);
                Logger.d("AD.Loader.FyberItl", "onAdOpened() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                notifyAdClicked(adSpot);
                Logger.d("AD.Loader.FyberItl", "onAdClicked() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                Logger.d("AD.Loader.FyberItl", "onAdWillCloseInternalBrowser() " + adSpot.getLocalUniqueId());
            }
        });
    }

    public void configureRequest(InneractiveAdSpot adSpot, InneractiveAdRequest adRequest) {
        // Unless overridden, every interstitial request carries this fixed keyword string.
        adRequest.setKeywords("pop,rock,music");
    }
}
