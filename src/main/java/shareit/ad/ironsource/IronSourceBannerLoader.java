/*
 * Loads one 320x50 IronSource banner for each request and reports the outcome through the
 * BaseAdLoader notify calls. doStartLoad stamps the request's start time under "st" and makes sure
 * the SDK is initialized. On the UI thread it then creates a banner layout for the top activity
 * and loads it under the request's placement id. Each load gets its own BannerAdListener, which
 * turns the SDK's loaded, failed, clicked and presented callbacks into notify calls. The loaded
 * layout is wrapped in a BannerWrapper so it can be handed out as a View.
 */
package shareit.ad.ironsource;

import android.text.TextUtils;
import android.view.View;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.IronSourceHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.init.ActivityHolder;
import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.loader2.BaseAdLoader;
import shareit.ad.config.AdViewProvider;

/**
 * Extends BaseAdLoader directly, not AbstractIronSourceLoader, so it does not get the "ironsource"
 * source name or the retry intervals that class presets.
 */
public class IronSourceBannerLoader extends BaseAdLoader {

    public IronSourceBannerLoader(AdContext ad) {
        super(ad);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        Logger.d("AD.Loader.ISBanner", "doStartLoad() " + request.placementId);

        // Every callback subtracts this stamp to log the load duration. If the key were missing,
        // getLong would return 0 and the logged duration would be the whole epoch time.
        request.putLong("st", System.currentTimeMillis());
        IronSourceHelper.initializeIronSource();

        // Banner creation and loading must run on the UI thread
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception exception) {
                // A null layout is reported as error code 1 right away, and loadBanner is never
                // called for that request.
                IronSourceBannerLayout bannerLayout = IronSource.createBanner(ActivityHolder.getTopActivity(), ISBannerSize.BANNER);
                if (bannerLayout == null) {
                    AdException error = new AdException(1, "IronSourceBannerLayout = null");
                    long duration = System.currentTimeMillis() - request.getLong("st", 0);
                    Logger.d("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
                    notifyAdError(request, error);
                } else {
                    // The listener is attached before loadBanner starts, so the load's callbacks
                    // reach it. Because it is built per load and holds that request and layout,
                    // its callbacks answer only this request.
                    bannerLayout.setBannerListener(new BannerAdListener(request, bannerLayout));
                    IronSource.loadBanner(bannerLayout, request.placementId);
                }
            }
        });
    }

    @Override
    public int validate(AdRequest2 request) {
        // Null requests, empty prefixes and prefixes without this start return 9003 before the
        // base checks run. For example, "ironsourcebanner-320x50-home" goes on to super.validate,
        // but "ironsourceitl" returns 9003.
        if (request == null || TextUtils.isEmpty(request.prefix) || !request.prefix.startsWith("ironsourcebanner-320x50")) {
            return 9003;
        }
        return super.validate(request);
    }

    public class BannerAdListener implements BannerListener {
        public AdRequest2 request;
        /**
         * Stays null until onBannerAdLoaded runs. The click and presented callbacks read the view
         * from it.
         */
        public BannerWrapper bannerWrapper;
        public IronSourceBannerLayout bannerLayout;

        public BannerAdListener(AdRequest2 adRequest, IronSourceBannerLayout bannerLayout) {
            this.request = adRequest;
            this.bannerLayout = bannerLayout;
        }

        @Override
        public void onBannerAdLoaded() {
            Logger.d("AD.Loader.ISBanner", "onBannerAdLoaded()");

            long duration = System.currentTimeMillis() - request.getLong("st", 0);

            List<AdResult> results = new ArrayList<>();
            // The wrapper is assigned inside the argument list, so the stored field, the result
            // and the key all use the same wrapper. The lifetime argument is 1 × 60 × 60 × 1000 =
            // 3,600,000 ms, one hour.
            results.add(new AdResult(request, 1 * 60 * 60 * 1000l,
                    (bannerWrapper = new BannerWrapper(bannerLayout)), getAdKey(bannerWrapper)));

            Logger.d("AD.Loader.ISBanner", "onAdLoaded() " + request.placementId + ", duration: " + duration);
            notifyAdLoaded(request, results);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            Logger.d("AD.Loader.ISBanner", "onBannerAdLoadFailed()   ironSourceError = " + ironSourceError);

            // Both branches use code 1. A null SDK error gives an exception without a message;
            // otherwise the SDK error's text becomes the message.
            AdException error = ironSourceError == null ? new AdException(1) : new AdException(1, ironSourceError.toString());
            long duration = System.currentTimeMillis() - request.getLong("st", 0);
            Logger.d("AD.Loader.ISBanner", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);

            notifyAdError(request, error);
        }

        @Override
        public void onBannerAdClicked() {
            Logger.d("AD.Loader.ISBanner", "onBannerAdClicked()");
            // The view is the banner layout itself, taken from the wrapper built on load.
            notifyAdClicked(bannerWrapper.getView());
        }

        @Override
        public void onBannerAdScreenPresented() {
            Logger.d("AD.Loader.ISBanner", "onBannerAdScreenPresented()");
            // The impression is reported when the SDK says the banner screen was presented, not
            // when the load finishes.
            notifyAdImpression(bannerWrapper.getView());
        }

        @Override
        public void onBannerAdScreenDismissed() {
            Logger.d("AD.Loader.ISBanner", "onBannerAdScreenDismissed()");
        }

        @Override
        public void onBannerAdLeftApplication() {
            Logger.d("AD.Loader.ISBanner", "onBannerAdLeftApplication()");
        }

    }

    /**
     * Exposes the IronSource layout, which is itself a View, through the AdViewProvider interface.
     */
    public class BannerWrapper implements AdViewProvider {
        public IronSourceBannerLayout layout;

        public BannerWrapper(IronSourceBannerLayout layout) {
            this.layout = layout;
        }

        @Override
        public View getView() {
            return layout;
        }
    }
}
