/*
 * Loads one MoPub banner per request and reports the outcome through the BaseAdLoader notify
 * methods. doStartLoad drops placements with a recent no-fill, stores the start time under "st",
 * then queues BannerInitTask. That task either initializes the SDK through MopubHelper and waits
 * for its listener, or calls createAndLoadBanner directly, so a MoPubView is only built once the
 * SDK is initialized. The view gets a BannerListener2 bound to the request. The listener wraps a
 * loaded view in a BannerAdapter inside an AdResult, maps SDK error codes to numeric AdException
 * types, and forwards clicks.
 */
package shareit.ad.mopub;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.MopubHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.apk.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;

public class MopubBannerLoader extends BaseAdLoader {
    private static final String TAG = "AD.Loader.MopubBanner";

    /**
     * Computed once in the constructor from PackageUtils.isInstallFromGP and sent as a targeting
     * keyword on every banner: true gives "k_gp:yes", false gives "k_gp:no".
     */
    public boolean fromGooglePlay = false;

    public MopubBannerLoader(AdContext context) {
        super(context);

        // validate checks each adId against this same "mopubbanner" literal.
        idPrefix = "mopubbanner";

        fromGooglePlay = PackageUtils.isInstallFromGP(ObjectStore.getContext(), ObjectStore.getContext().getPackageName());
    }

    @Override
    public void doStartLoad(AdRequest2 request) {
        // A placement with a recent no-fill fails at once with 1001, the same type onBannerFailed
        // uses for NO_FILL, without touching the SDK.
        if (hasRecentNoFill(request)) {
            notifyAdError(request, new AdException(1001));
            return;
        }

        // Both listener callbacks subtract this stamp to log load duration. If the stamp were
        // missing, getLong would fall back to 0 and the logged duration would be the raw current
        // time.
        request.putExtra("st", System.currentTimeMillis());
        Logger.d(TAG, "doStartLoad() " + request.placementId);

        // Loading continues asynchronously in BannerInitTask, so this method returns before any
        // result or error is reported.
        TaskHelper.exec(new BannerInitTask(this, request));
    }

    @Override
    public int validate(AdRequest2 request) {
        // Checks run in a fixed order: platform level, then adId shape, then recent no-fill, and
        // only then the base class checks. The first failing check decides the returned code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return 9002;
        }

        // A null request, an empty adId, or an adId without the "mopubbanner" prefix is rejected.
        // For example, "mopubitl_1" returns 9003.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("mopubbanner")) {
            return 9003;
        }

        if (hasRecentNoFill(request)){
            return 1001;
        }

        return super.validate(request);
    }

    /**
     * Exposes the loaded MoPubView as the view object carried by the AdResult.
     */
    public class BannerAdapter implements AdViewProvider {
        public MoPubView bannerView;

        public BannerAdapter(MoPubView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public View getView() {
            return bannerView;
        }
    }

    /**
     * One instance is created per request in createAndLoadBanner; bannerAdapter stays null until
     * onBannerLoaded sets it.
     */
    public class BannerListener2 implements MoPubView.BannerAdListener {

        public AdRequest2 request;
        public BannerAdapter bannerAdapter;

        public BannerListener2(AdRequest2 request) {
            this.request = request;
        }
        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (banner == null) {
                AdException adException = new AdException(1,
                        "loaded ads are empty");
                notifyAdError(request, adException);
                return;
            }
            // For example, with "st" at 1000 and the callback at 1750, the logged duration is 750
            // ms.
            long loadTime = System.currentTimeMillis() - request.getLong("st", 0L);
            bannerAdapter = new BannerAdapter(banner);

            List<AdResult> adResults = new ArrayList<>();
            // Exactly one AdResult is produced per load, with 3600000L as its second argument and
            // its key taken from getAdKey on the adapter.
            adResults.add(new AdResult(request, 3600000L, bannerAdapter, getAdKey(bannerAdapter)));
            Logger.d(TAG, "onAdLoaded() " + request.placementId + ", duration: " + loadTime);
            notifyAdLoaded(request, adResults);
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            int errorType;
            // Network-state problems map to 1000, both no-fill codes to 1001, SERVER_ERROR to
            // 2000, and every other code to 1.
            switch (errorCode) {
                case NETWORK_INVALID_STATE:
                case NO_CONNECTION:
                case INTERNAL_ERROR:
                    errorType = 1000;
                    break;
                case NO_FILL:
                case NETWORK_NO_FILL:
                    errorType = 1001;
                    // Only the no-fill cases call finishLoad, and they do so before the error is
                    // reported below.
                    finishLoad(request);
                    break;
                case SERVER_ERROR:
                    errorType = 2000;
                    break;
                default:
                    errorType = 1;
            }
            // The error code's toString becomes the exception message, so the log line below shows
            // the SDK's reason next to the numeric type.
            AdException adException = (errorCode == null ? new AdException(errorType) : new AdException(errorType, errorCode.toString()));
            long loadTime = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onError() " + request.placementId + " error: " + adException.getMessage() + ", duration: " + loadTime);

            notifyAdError(request, adException);
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            // Reports the click against the view of the adapter stored when the banner loaded.
            notifyAdClicked(bannerAdapter.getView());

            Logger.d(TAG, "onAdClicked() " + request.getKey() + " clicked");
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            Logger.d(TAG, "onBannerExpanded() ");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            Logger.d(TAG, "onBannerCollapsed() ");
        }
    }

    /**
     * Holds the loader and request so the asynchronous step can continue the same load.
     */
    private class BannerInitTask extends TaskHelper.UITask {
        private final AdRequest2 request;
        private final MopubBannerLoader loader;

        public BannerInitTask(MopubBannerLoader loader, AdRequest2 request) {
            this.loader = loader;
            this.request = request;
        }

        @Override
        public void callback(Exception e) {
            // The SDK is initialized only when MoPub reports it is not yet initialized. In that
            // case the listener resumes with this task's request; otherwise the banner is created
            // right away.
            if (!MoPub.isSdkInitialized()) {
                MopubHelper.initialize(loader.adContext.getContext(), request.placementId, new BannerInitListener(this));
            } else {
                createAndLoadBanner(request);
            }
        }

        private class BannerInitListener implements SdkInitializationListener {

            private final BannerInitTask task;

            public BannerInitListener(BannerInitTask task) {
                this.task = task;
            }

            @Override
            public void onInitializationFinished() {
                createAndLoadBanner(task.request);
            }
        }
    }

    /**
     * Each call builds a fresh MoPubView on the ObjectStore context, so every request gets its own
     * view and its own listener.
     */
    public final void createAndLoadBanner(AdRequest2 request) {
        MoPubView bannerView = new MoPubView(ObjectStore.getContext());
        bannerView.setAdUnitId(request.placementId);
        bannerView.setBannerAdListener(new BannerListener2(request));
        // With auto-refresh off, the view loads once for this request rather than replacing its ad
        // on a timer.
        bannerView.setAutorefreshEnabled(false);
        bannerView.setKeywords("k_gp:" + (fromGooglePlay ? "yes" : "no"));
        bannerView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        bannerView.loadAd();
        Logger.d(TAG, "doStartLoad ...");

    }
}
