/*
 * Loads Fyber rewarded videos for ad IDs starting with "fyberrwd", following the same flow as the
 * interstitial loader. doStartLoad re-checks for a recent no-fill, stamps "st", initializes the
 * SDK, sets consent and calls requestAd, which replaces the spot and fullscreen controller and
 * attaches listeners before requesting. A successful load returns an AdResult holding a
 * RewardedShowHandler that shows once through the loader's current fullscreenController. The
 * fullscreen listener reports dismissal as extra event 3. A video content controller added to the
 * same unit controller reports playback completion as extra event 4 against the spot captured when
 * the listeners were attached.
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
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdConfig;

public class FyberRewardedVideoLoader extends FyberBaseLoader {
    public InneractiveAdSpot adSpot;
    /**
     * Replaced by each requestAd; RewardedShowHandler.show uses whichever controller is current.
     */
    public InneractiveFullscreenUnitController fullscreenController;
    /**
     * 3,600,000 ms, one hour, attached to each AdResult.
     */
    public long expirationMillis = 3600000L;
    /**
     * Application context used both for SDK initialization and for show.
     */
    public Context context;

    public FyberRewardedVideoLoader(AdContext context) {
        super(context);
        // Matches the prefix that validate requires.
        idPrefix = "fyberrwd";
        this.context = adContext.getContext().getApplicationContext();
    }

    @Override
    public int validate(AdRequest2 request) {
        // First match wins: 9003 for a null request, an empty adId or a prefix other than
        // "fyberrwd", 9002 below API 11, and 1001 for a recent no-fill; otherwise super.validate
        // decides.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("fyberrwd")) {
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
        // Destroys the earlier spot before a new one is created for this request.
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
        adSpot = InneractiveAdSpotManager.get().createSpot();
        fullscreenController = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(fullscreenController);
        InneractiveAdRequest adRequest = new InneractiveAdRequest(request.placementId);
        configureRequest(adSpot, adRequest);
        adSpot.setRequestListener(new RewardedRequestListener(request, adSpot));
        // Must run after the new spot is assigned above, because setFullscreenListener captures
        // the adSpot field for completion events.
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
        Logger.d("AD.Loader.FyberRewardedVideo", "doStartLoad() " + adRequest.placementId);
        // The listener measures load duration from this timestamp.
        adRequest.putLong("st", System.currentTimeMillis());
        FyberHelper.initialize(context);
        InneractiveAdManager.setGdprConsent(AdConfig.getInstance().canCollectData());
        requestAd(adRequest);
    }

    /**
     * One-shot handle: once shown, isReady stays false and further show calls only log a warning.
     */
    public class RewardedShowHandler implements AdInstance {
        public InneractiveAdSpot adSpot;
        public boolean shown;

        public RewardedShowHandler(InneractiveAdSpot adSpot) {
            this.adSpot = adSpot;
        }

        @Override
        public boolean isReady() {
            // Ready only if not yet shown, a spot is held and the SDK reports it ready.
            return !shown && adSpot != null && adSpot.isReady();
        }

        @Override
        public Object getAd() {
            return adSpot;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.w("AD.Loader.FyberRewardedVideo", "#show isCalled but it's not valid");
                return;
            }
            // Uses the loader's current fullscreenController, not one stored in this handler.
            fullscreenController.show(context);
            shown = true;
        }
    }

    public class RewardedRequestListener implements InneractiveAdSpot.RequestListener {
        public AdRequest2 request;
        public InneractiveAdSpot adSpot;

        public RewardedRequestListener(AdRequest2 request, InneractiveAdSpot adSpot) {
            this.request = request;
            this.adSpot = adSpot;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberRewardedVideo", "onAdLoaded() " + request.placementId + ", duration: " + duration);

            List<AdResult> result = new ArrayList<>();
            // Both the handler and the ad key use the spot captured in the constructor.
            result.add(new AdResult(request, expirationMillis, new RewardedShowHandler(this.adSpot), getAdKey(this.adSpot)));
            notifyAdLoaded(request, result);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
            // Code 0 with the SDK error as text; a null code yields the message "null".
            AdException adException = new AdException(0,"" + inneractiveErrorCode);
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberRewardedVideo", "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(request, adException);
        }
    }

    public final void setFullscreenListener(InneractiveFullscreenUnitController unitController){
        // Captured at call time; called before a new spot is assigned, this would hold the
        // previous spot or null.
        final InneractiveAdSpot spot = adSpot;
        unitController.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdEnteredErrorState() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot adSpot) {
                // Dismissal uses extra event 3, distinct from the interstitial's 2 and from
                // completion's 4.
                notifyAdExtraEvent(3, adSpot, null);
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdDismissed() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdWillOpenExternalApp() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdImpression(InneractiveAdSpot adSpot) {
                // Impression and click are forwarded with the callback's spot; the remaining
                // events are only logged.
                notifyAdImpression(adSpot);
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdOpened() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdClicked(InneractiveAdSpot adSpot) {
                notifyAdClicked(adSpot);
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdClicked() " + adSpot.getLocalUniqueId());
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                Logger.d("AD.Loader.FyberRewardedVideo", "onAdWillCloseInternalBrowser() " + adSpot.getLocalUniqueId());
            }
        });

        // Added to the same fullscreen controller; player errors and progress are ignored, and
        // only completion is forwarded.
        InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
        videoController.setEventsListener(new VideoContentListener() {
            @Override
            public void onPlayerError() {

            }

            @Override
            public void onProgress(int playTime, int totalDuration) {

            }

            // Completion reports the spot this controller was added to, even after a later
            // request replaced the loader's adSpot field.
            @Override
            public void onCompleted() {
                Logger.d("AD.Loader.FyberRewardedVideo", "#onCompleted " + spot.getLocalUniqueId());
                // Completion uses extra event 4, separate from dismissal's 3, so the two can be
                // told apart.
                notifyAdExtraEvent(4, spot, null);
            }
        });
        videoController.setOverlayOutside(false);
        unitController.addContentController(videoController);
    }

    /**
     * No keywords or other settings are added, so the request holds only the placement id set in
     * requestAd.
     */
    public void configureRequest(InneractiveAdSpot adSpot, InneractiveAdRequest adRequest) {
    }
}
