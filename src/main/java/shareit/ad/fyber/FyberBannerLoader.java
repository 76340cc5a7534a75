/*
 * Loads a Fyber banner for requests whose ad ID starts with "fyberbanner-320x50" and returns it as
 * an AdResult wrapping a FrameLayout. validate gates the request. doStartLoad stamps the start
 * time under "st" and schedules SDK setup plus requestAd on a TaskHelper.UITask callback.
 * requestAd replaces any earlier spot with a new one that carries a view unit controller and a
 * BannerRequestListener. On success the listener builds a fresh container and holder, bindView
 * attaches the events listener and places the ad in the container, and the result goes to
 * notifyAdLoaded, while failures go to notifyAdError. The spot, controller, container and holder
 * fields are shared by these steps and overwritten by later requests or loads.
 */
package shareit.ad.fyber;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.FyberHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.config.AdConfig;

public class FyberBannerLoader extends BaseAdLoader {
    /**
     * Created anew on each successful load; bindView binds the ad into it, so it must be assigned
     * before bindView runs.
     */
    public FrameLayout bannerContainer;
    /**
     * The impression and click callbacks read this field when they fire, not when they are bound,
     * so they report whichever holder is current at that moment.
     */
    public BannerViewHolder bannerHolder;
    /**
     * The loader's current spot; requestAd destroys the previous one before replacing it, and
     * bindView reads its selected unit controller.
     */
    public InneractiveAdSpot adSpot;

    /**
     * View controller added to the current spot; requestAd creates a new one on every call.
     */
    public InneractiveAdViewUnitController unitController;

    public FyberBannerLoader(AdContext context) {
        super(context);
    }

    /**
     * Builds the SDK request from the placement id only and returns at once; the outcome arrives
     * later through BannerRequestListener, never as a return value.
     */
    public final void requestAd(AdRequest2 request) {
        // Tears down the spot from an earlier request before creating the next, so the fields
        // track only the newest request.
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
        adSpot = InneractiveAdSpotManager.get().createSpot();
        unitController = new InneractiveAdViewUnitController();
        adSpot.addUnitController(unitController);
        InneractiveAdRequest adRequest = new InneractiveAdRequest(request.placementId);
        configureRequest(adSpot, adRequest);
        // The listener keeps the AdRequest2 so its "st" timestamp and pid are available when the
        // result comes back.
        adSpot.setRequestListener(new BannerRequestListener(request, adSpot));
        adSpot.requestAd(adRequest);
    }

    @Override
    public void doStartLoad(final AdRequest2 adRequest) {
        // The start time is stamped before the task is scheduled, so the duration the listener
        // logs includes the wait for the TaskHelper callback.
        Logger.d("AD.Loader.FyberBanner", "doStartLoad() " + adRequest.placementId);
        adRequest.putLong("st", System.currentTimeMillis());
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // Initialization and the consent flag are applied before requestAd creates the
                // spot; consent is re-read from AdConfig on every load, so a change takes effect
                // on the next request.
                FyberHelper.initialize(adContext.getContext().getApplicationContext());
                InneractiveAdManager.setGdprConsent(AdConfig.getInstance().canCollectData());
                requestAd(adRequest);
            }
        });
    }

    @Override
    public int validate(AdRequest2 request) {
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("fyberbanner-320x50")) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 11) return 9002;
        if (hasRecentNoFill(request)) {
            return 1001;
        } else {
            return super.validate(request);
        }
    }

    /**
     * Both callbacks report against the stored request and measure duration from its "st" value.
     */
    public class BannerRequestListener implements InneractiveAdSpot.RequestListener {
        public AdRequest2 request;

        public BannerRequestListener(AdRequest2 request, InneractiveAdSpot adSpot) {
            this.request = request;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveSuccessfulAdRequest() " + adSpot);
            // Each success gets its own container and holder, so every AdResult carries a distinct
            // view.
            bannerContainer = new FrameLayout(adContext.getContext());
            bannerHolder = new BannerViewHolder(bannerContainer);
            // Must follow the container assignment, since bindView binds into bannerContainer.
            bindView();

            // Elapsed milliseconds since doStartLoad: st 1,000 and now 1,450 give 450. If "st" is
            // absent, the default 0 makes this the raw current time.
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            List<AdResult> result = new ArrayList<>();
            // Expiry is 3,600,000 ms, one hour; the key is derived from the holder, not from the
            // spot.
            result.add(new AdResult(request, 3600000L, bannerHolder, getAdKey(bannerHolder)));

            Logger.d("AD.Loader.FyberBanner", "onAdLoaded() " + request.placementId + ", duration: " + duration);
            notifyAdLoaded(request, result);
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode inneractiveErrorCode) {
            Logger.d("AD.Loader.FyberBanner", "onInneractiveFailedAdRequest() " + adSpot + " inneractiveErrorCode = " + inneractiveErrorCode);
            AdException adException;
            // Failures use code 1: with the SDK error's text as the message when a code is given,
            // and without a message when the SDK passes null.
            if (inneractiveErrorCode == null) {
                adException = new AdException(1);
            } else {
                adException = new AdException(1, inneractiveErrorCode.toString());
            }

            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.FyberBanner", "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + duration);
            notifyAdError(request, adException);
        }
    }

    public final void bindView() {
        // Casts the selected controller to the view type that requestAd added.
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) adSpot.getSelectedUnitController();
        // Only impression and click reach the base loader, each with the holder's view; the other
        // events are just logged.
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
          @Override
          public void onAdImpression(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdImpression() " + adSpot);
              notifyAdImpression(bannerHolder.getView());
          }

          @Override
          public void onAdClicked(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdClicked() " + adSpot);
              notifyAdClicked(bannerHolder.getView());
          }

          @Override
          public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdWillOpenExternalApp() " + adSpot);
          }

          @Override
          public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
              Logger.d("AD.Loader.FyberBanner", "onAdEnteredErrorState() " + adSpot);
          }

          @Override
          public void onAdExpanded(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdExpanded() " + adSpot);
          }

          @Override
          public void onAdResized(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdResized() " + adSpot);
          }

          @Override
          public void onAdCollapsed(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdCollapsed() " + adSpot);
          }

          @Override
          public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
              Logger.d("AD.Loader.FyberBanner", "onAdWillCloseInternalBrowser() " + adSpot);
          }
        });
        // Places the ad into bannerContainer, the same view that BannerViewHolder hands out.
        controller.bindView(bannerContainer);
    }

    public final void configureRequest(InneractiveAdSpot adSpot, InneractiveAdRequest adRequest) {
        // Do Nothing
    }



    /**
     * Exposes the container as the AdViewProvider stored in the AdResult.
     */
    public class BannerViewHolder implements AdViewProvider {
        public FrameLayout view;

        public BannerViewHolder(FrameLayout view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
