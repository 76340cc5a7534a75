/*
 * Loads MoPub interstitials per request and wraps each one in a show-once adapter. doStartLoad
 * filters recent no-fills, stamps "st" and queues InterstitialInitTask. That task initializes the
 * SDK through MopubHelper if needed, then reaches createAndLoadInterstitial through a static
 * helper. Loading needs a top activity from ActivityHolder and attaches an InterstitialListener
 * per request. The listener turns a load into an AdResult holding an InterstitialAdapter, maps
 * error codes to AdException types, and forwards shown, clicked and dismissed events to the base
 * class notify methods.
 */
package shareit.ad.mopub;

import android.os.Build;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.ActivityHolder;

public class MopubInterstitialLoader extends MopubBaseLoader {
    private static final String TAG = "AD.Loader.MopubItl";

    /**
     * Kept so the static InterstitialInitTask can reach the context through the loader it holds,
     * since a static nested class has no outer instance.
     */
    public AdContext loaderContext;
    public boolean fromGooglePlay = false;

    public MopubInterstitialLoader(AdContext context) {
        super(context);
        loaderContext = context;

        // validate rejects any adId that does not start with this "mopubitl" literal.
        idPrefix = "mopubitl";

        fromGooglePlay = PackageUtils.isInstallFromGP(ObjectStore.getContext(), ObjectStore.getContext().getPackageName());

    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        // A recent no-fill short-circuits with 1001 before any start time is stored or task
        // queued.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        // Read back in onInterstitialFailed to log how long the failed load took.
        request.putExtra("st", System.currentTimeMillis());
        Logger.d(TAG, "doStartLoad() " + request.placementId);

        TaskHelper.exec(new InterstitialInitTask(this, request));
    }

    @Override
    public int validate(AdRequest2 request) {
        // Here the request shape is checked before the platform level, so a null request returns
        // 9003 without reaching the version check.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("mopubitl")) {
            return 9003;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }

        if (hasRecentNoFill(request)){
            return 1001;
        }

        return super.validate(request);
    }

    // region Init

    private static class InterstitialInitTask extends TaskHelper.UITask {

        /**
         * Static nested class, so it carries its loader explicitly instead of holding an implicit
         * outer reference.
         */
        private final MopubInterstitialLoader loader;
        private final AdRequest2 request;

        public InterstitialInitTask(MopubInterstitialLoader loader, AdRequest2 request) {
            this.loader = loader;
            this.request = request;
        }

        @Override
        public void callback(Exception e) {
            // When the SDK is not initialized, loading is deferred to InterstitialInitListener.
            // Otherwise it starts at once with the same loader and request.
            if (!MoPub.isSdkInitialized()) {
                MopubHelper.initialize(loader.loaderContext.getContext(), request.placementId, new InterstitialInitListener(this));
            } else {
                startInterstitialLoad(loader, request);
            }
        }

        private static class InterstitialInitListener implements SdkInitializationListener {

            private final InterstitialInitTask task;

            public InterstitialInitListener(InterstitialInitTask task) {
                this.task = task;
            }

            @Override
            public void onInitializationFinished() {
                // Continues with the loader and request kept by the task that started
                // initialization.
                startInterstitialLoad(task.loader, task.request);
            }
        }
    }

    /**
     * Static bridge that lets the static nested classes call the instance method
     * createAndLoadInterstitial.
     */
    private static void startInterstitialLoad(MopubInterstitialLoader loader, AdRequest2 request) {
        loader.createAndLoadInterstitial(request);
    }

    public final void createAndLoadInterstitial(AdRequest2 request) {
        // Without a top activity the load fails with 1003 before any SDK object is created. The
        // interstitial is built on that activity, not on the application context.
        if (ActivityHolder.getTopActivity() == null) {
            Logger.d(TAG, "doStartLoad without activity, so return");
            notifyAdError(request, new AdException(1003));
            return;
        }

        MoPubInterstitial interstitial = new MoPubInterstitial(ActivityHolder.getTopActivity(), request.placementId);
        interstitial.setInterstitialAdListener(new InterstitialListener(request));
        // Same install-source keyword as the banner loader, e.g. "k_gp:no" when fromGooglePlay is
        // false.
        interstitial.setKeywords("k_gp:" + (fromGooglePlay ? "yes" : "no") );
        interstitial.load();

        Logger.d(TAG, "doStartLoad ...");
    }

    //endregion Init

    //region Listener

    public class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

        /**
         * The request every callback of this listener reports against.
         */
        public AdRequest2 request;

        public InterstitialListener(AdRequest2 request) {
            this.request = request;
        }
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Logger.d(TAG, "onInterstitialLoaded()");
            // A null interstitial is treated as an empty load and reported as error type 1 instead
            // of producing a result.
            if (interstitial == null) {
                AdException adException = new AdException(1,
                        "loaded ads are empty");
                notifyAdError(request, adException);
                return;
            }

            List<AdResult> adResults = new ArrayList<>();
            // The interstitial object is the getAdKey key, and the same object is later passed to
            // notifyAdImpression and notifyAdClicked. 13500000L matches the rewarded loader's
            // default expireMillis.
            adResults.add(new AdResult(request, 13500000L, new InterstitialAdapter(interstitial),
                    getAdKey(interstitial)));

            notifyAdLoaded(request, adResults);
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Logger.d(TAG, "onInterstitialFailed()");
            int errorType;
            // The mapping differs from the banner loader: INTERNAL_ERROR falls to the default type
            // 1 here, while WARMUP joins SERVER_ERROR at 2000.
            switch (errorCode) {
                case NO_CONNECTION:
                case NETWORK_INVALID_STATE:
                    errorType = 1000;
                    break;
                case NO_FILL:
                case NETWORK_NO_FILL:
                    errorType = 1001;
                    // As in the banner loader, only the no-fill cases call finishLoad before the
                    // error is reported.
                    finishLoad(request);
                    break;
                case WARMUP:
                case SERVER_ERROR:
                    errorType = 2000;
                    break;
                default:
                    errorType = 1;
            }
            // The error code's toString becomes the message, which the log line below prints with
            // the load duration.
            AdException adException = (errorCode == null ? new AdException(errorType) : new AdException(errorType, errorCode.toString()));
            long loadTime = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + loadTime);

            notifyAdError(request, adException);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            Logger.d(TAG, "onInterstitialShown()");
            // The impression is reported when the SDK says the ad was shown, not when show() is
            // called on the adapter.
            notifyAdImpression(interstitial);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Logger.d(TAG, "onInterstitialClicked()");
            notifyAdClicked(interstitial);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Logger.d(TAG, "onInterstitialDismissed()");
            // Dismissal is forwarded as extra event 2 with no extra data.
            notifyAdExtraEvent(2, interstitial, null);
        }
    }

    /**
     * Wraps a loaded MoPubInterstitial so callers can check readiness and show it at most once.
     */
    public class InterstitialAdapter implements AdDisplayable {

        public MoPubInterstitial interstitial;
        /**
         * Starts false and is set by show; once true, isReady stays false for this adapter.
         */
        public boolean shown;

        public InterstitialAdapter(MoPubInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public Object getAd() {
            return interstitial;
        }

        @Override
        public boolean isReady() {
            // An ad is ready only once: never shown, non-null, and reported ready by the SDK.
            if (!shown && interstitial != null && interstitial.isReady()) {
                return true;
            }
            return false;
        }

        @Override
        public void show() {
            // A show call on an adapter that is not ready only logs a warning, so a second call
            // after a successful show does nothing.
            if (!isReady()) {
                Logger.w(TAG, "#show isCalled but it's not valid");
                return;
            }

            interstitial.show();
            // The shown flag is set only after show() returns, so later isReady calls return
            // false.
            shown = true;
        }
    }
    // endregion Listener
}
