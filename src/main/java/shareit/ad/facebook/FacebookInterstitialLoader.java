/*
 * Loads Facebook Audience Network interstitial ads on a dedicated handler thread. doStartLoad
 * drops requests with a recent no-fill and posts the rest to InterstitialHandler. The handler
 * initializes Audience Network once, stamps the start time and starts the load.
 * InterstitialListener maps SDK errors to this framework's codes, or wraps a loaded ad in
 * InterstitialWrapper inside an AdResult. It also forwards clicks, displays and dismissals to the
 * loader's notify methods.
 */
package shareit.ad.facebook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.AdSourceInitializer;

public class FacebookInterstitialLoader extends FbBaseLoader {
    private static final String TAG = "AD.Loader.FbItl";

    /**
     * One hour (3,600,000 ms); unlike the AppLovin and native loaders, the constructor does not
     * override it.
     */
    public long expireMillis = 1 * 60 * 60 * 1000;
    public AdContext context;
    public InterstitialHandler handler;
    public HandlerThread handlerThread;

    public FacebookInterstitialLoader(AdContext adContext) {
        super(adContext);
        this.context = adContext;
        idPrefix = "fbitl";

        // Starts the worker thread at construction, so doStartLoad has a handler to post requests
        // to.
        initHandler();
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        Logger.d(TAG, "doStartLoad:" + request.placementId);

        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        Message message = Message.obtain();
        message.obj = request;

        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public class InterstitialHandler extends Handler {
        public InterstitialHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            try {

                // A message without a request has nothing to report against, so it is ignored.
                if (msg == null || msg.obj == null) {

                    return;
                }

                // Initialize
                if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
                    AudienceNetworkAds.initialize(context.getContext());
                }
                AdRequest2 request = (AdRequest2) msg.obj;
                // Stamped here, after initialization, so the logged duration covers the SDK load
                // but not time spent waiting in the message queue.
                request.putExtra("st", System.currentTimeMillis());
                Logger.d(TAG, "doStartLoad() " + request.placementId);

                InterstitialAd ad = new InterstitialAd(context.getContext(), request.placementId);
                // Each load gets its own listener holding its request and ad, so callbacks are
                // reported against the right request.
                ad.setAdListener(new InterstitialListener(request, ad));
                ad.loadAd();

                Logger.d(TAG, "doStartLoad ...");
            } catch (Throwable e) {
                // Any failure while creating or starting the load is reported as code 1 with the
                // throwable's message.
                Logger.d(TAG, "doStartLoad() error" + e.getMessage());
                notifyAdError((AdRequest2) msg.obj, new AdException(1, e.getMessage()));
            }
        }
    }

    public class InterstitialListener implements InterstitialAdListener {

        public AdRequest2 request;
        public InterstitialAd ad;

        public InterstitialListener(AdRequest2 request, InterstitialAd interstitialAd) {
            this.request = request;
            this.ad = interstitialAd;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Interstitial ad failed to load
            Logger.d(TAG, "Interstitial ad failed to load: " + error.getErrorMessage());

            // A null error falls back to errorCode 1 and code 1. The chain maps network to 1000,
            // no fill to 1001, too frequent to 1002, server to 2000 and internal to 2001; any
            // other code stays 1.
            int errorCode = error == null ? 1 : error.getErrorCode();
            int code = 1;

            if (errorCode == AdError.NETWORK_ERROR_CODE) {
                code = 1000;
            } else if (errorCode == AdError.NO_FILL_ERROR_CODE) {
                // Only the no-fill branch calls finishLoad for the request before the error is
                // reported.
                finishLoad(request);
                code = 1001;
            } else if (errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                code = 1002;

            } else if (errorCode == AdError.SERVER_ERROR_CODE) {
                code = 2000;

            } else if (errorCode == AdError.INTERNAL_ERROR_CODE) {
                code = 2001;
            }

            AdException adException;
            if (error == null) {
                adException = new AdException(code);
            } else {
                adException = new AdException(code, error.getErrorMessage());
            }
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onError() " + request.placementId + " error: "
                    + adException.getMessage() + ", duration: " + duration);
            notifyAdError(request, adException);

        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onAdLoaded() " + request.placementId + ", duration: " + duration);
            List<AdResult> adResults = new ArrayList<>();
            adResults.add(new AdResult(request,
                    expireMillis,
                    new InterstitialWrapper(this.ad),
                    getAdKey(this.ad)));
            notifyAdLoaded(request, adResults);

        }

        @Override
        public void onAdClicked(Ad ad) {
            // Interstitial ad clicked!
            Logger.d(TAG, "onAdClicked()");
            // The listener's own InterstitialAd is reported, not the callback argument, so one
            // object identifies the ad across load, click, impression and dismiss events.
            notifyAdClicked(this.ad);
        }

        /**
         * Only logged; the impression is reported from onInterstitialDisplayed instead.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            // Interstitial ad impression logged!
            Logger.d(TAG, "onLoggingImpression()");
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial displayed callback
            notifyAdImpression(this.ad);
            Logger.d(TAG, "onInterstitialDisplayed()");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Logger.d(TAG, "onInterstitialDismissed()");
            // Dismissal is reported as extra event 2.
            notifyAdExtraEvent(2, this.ad, null);
        }
    }

    /**
     * Interstitial ad wrapper
     */
    public class InterstitialWrapper implements AdDisplayable {
        public InterstitialAd ad;
        public boolean shown;

        public InterstitialWrapper(InterstitialAd interstitialAd) {
            this.ad = interstitialAd;
        }

        @Override
        public Object getAd() {
            return ad;
        }

        @Override
        public boolean isReady() {
            // Ready only if the ad has not been shown yet, is loaded and has not been invalidated
            // by the SDK. If any of these checks fails, show only logs.
            return !shown && (ad != null && ad.isAdLoaded() && !ad.isAdInvalidated());
        }

        @Override
        public void show() {
            if (isReady()) {
                ad.show();
                // Set after ad.show, so any later show call is refused and the ad is shown at most
                // once.
                shown = true;
            } else {
                Logger.w(TAG, "#show isCalled but it's not valid");
            }
        }
    }

    /**
     * The null check means a second call keeps the existing thread. The handler is bound to that
     * thread's looper.
     */
    public final void initHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            handler = new InterstitialHandler(handlerThread.getLooper());
        }
    }

    /**
     * Checks run in this order: the prefix must equal exactly "fbitl" (9003), the API level must
     * be at least 15 (9002), there must be no recent no-fill (1001) and the "fb" platform must be
     * available (9019). Then the base rules apply.
     */
    @Override
    public int validate(AdRequest2 request) {

        // Check the basic rules
        if (request == null || TextUtils.isEmpty(request.prefix)
                || !request.prefix.equals("fbitl")) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < 15) {
            return 9002;
        }
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        if (!isPlatformAvailable("fb")) {
            return 9019;
        }
        // Check default rules
        return super.validate(request);
    }

}
