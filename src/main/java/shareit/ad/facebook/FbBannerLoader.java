/*
 * Loads Audience Network banner ads for requests whose prefix starts with "fbbanner". doStartLoad
 * posts each accepted request to a dedicated HandlerThread. There BannerHandler initializes the
 * SDK on first use, stamps the request with a start time under "st", builds an AdView sized from
 * the prefix and starts loading it. BannerListener turns the SDK callbacks into the loader's
 * notifyAdLoaded, notifyAdError, notifyAdClicked and notifyAdImpression calls, wrapping the loaded
 * AdView in a BannerViewHolder that the result carries. The handler and the listener share the
 * "st" stamp to log load duration.
 */
package shareit.ad.facebook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.init.AdSourceInitializer;

public class FbBannerLoader extends FbBaseLoader {
    /**
     * Background thread whose looper runs the loads posted through handler; ensureHandlerThread
     * creates it.
     */
    public HandlerThread thread;
    public BannerHandler handler;

    public FbBannerLoader(AdContext adContext) {
        super(adContext);
        this.idPrefix = "fbbanner";
        // Started in the constructor so the handler exists before doStartLoad posts to it; if
        // handler is null, doStartLoad returns without reporting anything.
        ensureHandlerThread();
    }

    @Override
    public void doStartLoad(AdRequest2 adRequest2) {
        Logger.d("AD.Loader.FbBanner", "FbBannerAdLoader.doStartLoad");
        // When hasRecentNoFill reports true, the request is rejected at once with AdException 1001
        // on the caller's thread. Otherwise it is queued, and this method returns before the SDK
        // load begins.
        if (!hasRecentNoFill(adRequest2)) {
            Message message = Message.obtain();
            message.obj = adRequest2;
            BannerHandler bannerHandler = this.handler;
            if (bannerHandler == null) {
                return;
            }
            bannerHandler.sendMessage(message);
            return;
        }
        notifyAdError(adRequest2, new AdException(1001));
    }

    public final void ensureHandlerThread() {
        // The null check keeps one thread and one handler across repeated calls. It is not
        // synchronized and is called from the constructor.
        if (this.thread == null) {
            this.thread = new HandlerThread("AD.Loader.FbBanner");
            this.thread.start();
            this.handler = new BannerHandler(this.thread.getLooper());
        }
    }

    @Override
    public int validate(AdRequest2 adRequest2) {
        // The checks run in a fixed order. A null request or a prefix mismatch gives 9003, an SDK
        // level below 15 gives 9002, a recent no-fill gives 1001, and an unavailable "fb" platform
        // gives 9019; only then do the base checks run. Because startsWith is used, both
        // "fbbanner-300x250" and plain "fbbanner" pass.
        if (adRequest2 != null && !TextUtils.isEmpty(adRequest2.prefix) && adRequest2.prefix.startsWith("fbbanner")) {
            if (Build.VERSION.SDK_INT < 15) {
                return 9002;
            }
            if (hasRecentNoFill(adRequest2)) {
                return 1001;
            }
            if (isPlatformAvailable("fb")) {
                return super.validate(adRequest2);
            }
            return 9019;
        }
        return 9003;
    }

    /**
     * Expects a non-null prefix, which validate checks. Only "fbbanner-300x250" yields the
     * 250-high rectangle; "fbbanner-320x50", plain "fbbanner" and any other suffix get the 50-high
     * banner.
     */
    public final AdSize selectAdSize(AdRequest2 adRequest2) {
        if (adRequest2.prefix.equals("fbbanner-320x50")) {
            return AdSize.BANNER_HEIGHT_50;
        }
        if (!adRequest2.prefix.equals("fbbanner-300x250")) {
            return AdSize.BANNER_HEIGHT_50;
        }
        return AdSize.RECTANGLE_HEIGHT_250;
    }

    public class BannerHandler extends Handler {
        public BannerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message != null && message.obj != null) {
                    // The Audience Network SDK is initialized only once per process
                    if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
                        AudienceNetworkAds.initialize(FbBannerLoader.this.adContext.getContext());
                    }
                    AdRequest2 adRequest2 = (AdRequest2) message.obj;
                    // Stored on the request so BannerListener can compute the load duration; the
                    // listener reads a missing value as 0.
                    adRequest2.putLong("st", System.currentTimeMillis());
                    Logger.d("AD.Loader.FbBanner", "doStartLoad() " + adRequest2.adId);
                    AdView adView = new AdView(ObjectStore.getContext(), adRequest2.placementId, FbBannerLoader.this.selectAdSize(adRequest2));
                    adView.setAdListener(new BannerListener(adView, adRequest2));
                    adView.loadAd();
                    Logger.d("AD.Loader.FbBanner", "doStartLoad ...");
                }
            } catch (Throwable th) {
                // Any Throwable from SDK initialization, view construction or loadAd is reported
                // for this request as AdException code 1, carrying the throwable's message.
                Logger.d("AD.Loader.FbBanner", "doStartLoad() error" + th.getMessage());
                FbBannerLoader.this.notifyAdError((AdRequest2) message.obj, new AdException(1, th.getMessage()));
            }
        }
    }

    /**
     * Bound to one AdView and one request. It keeps the view holder created on load, so later
     * click and impression callbacks report that same view.
     */
    public class BannerListener implements AdListener {
        public BannerViewHolder adViewProvider;
        public AdView banner;
        public AdRequest2 adItem;

        public BannerListener(AdView adView, AdRequest2 adRequest2) {
            this.banner = adView;
            this.adItem = adRequest2;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // For example, a request stamped at 1000 and loaded at 1450 logs a duration of 450 ms.
            long duration = System.currentTimeMillis() - this.adItem.getLong("st", 0L);
            Logger.d("AD.Loader.FbBanner", "onAdLoaded() " + this.adItem.adId + ", duration: " + duration);
            ArrayList arrayList = new ArrayList();
            this.adViewProvider = new BannerViewHolder(this.banner);
            // Each successful load yields a single result with a fixed lifetime of 3600000 ms (one
            // hour), keyed by getAdKey on the view holder.
            arrayList.add(new AdResult(this.adItem, 3600000L, this.adViewProvider, FbBannerLoader.this.getAdKey(this.adViewProvider)));
            FbBannerLoader.this.notifyAdLoaded(this.adItem, arrayList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d("AD.Loader.FbBanner", "onAdClicked() " + this.adItem.getKey() + " clicked");
            // Uses the holder assigned in onAdLoaded, so click reporting depends on the load
            // having completed first.
            FbBannerLoader.this.notifyAdClicked(this.adViewProvider.getView());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A null error is treated as code 1. Codes 1000, 1001, 1002, 2000 and 2001 are
            // forwarded unchanged, and any other code collapses to 1; for example, SDK code 3001
            // becomes AdException(1).
            int errorCode = adError == null ? 1 : adError.getErrorCode();
            int code = 1000;
            if (errorCode != 1000) {
                // On code 1001, finishLoad is called for this request before the error is reported.
                if (errorCode == 1001) {
                    FbBannerLoader.this.finishLoad(this.adItem);
                    code = 1001;
                } else if (errorCode == 2001) {
                    code = 2001;
                } else if (errorCode == 2000) {
                    code = 2000;
                } else if (errorCode == 1002) {
                    code = 1002;
                } else {
                    code = 1;
                }
            }
            AdException adException = adError == null ? new AdException(code) : new AdException(code, adError.getErrorMessage());
            long duration = System.currentTimeMillis() - this.adItem.getLong("st", 0L);
            Logger.d("AD.Loader.FbBanner", "onError() " + this.adItem.adId + " error: " + adException.getMessage() + ", duration: " + duration);
            FbBannerLoader.this.notifyAdError(this.adItem, adException);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d("AD.Loader.FbBanner", "onLoggingImpression() " + this.adItem.getKey() + " show");
            FbBannerLoader.this.notifyAdImpression(this.adViewProvider.getView());
        }
    }

    /**
     * Exposes the loaded AdView through AdViewProvider, so callers receive the banner as a plain
     * View.
     */
    public class BannerViewHolder implements AdViewProvider {
        public AdView view;

        public BannerViewHolder(AdView adView) {
            this.view = adView;
        }

        @Override
        public View getView() {
            return this.view;
        }
    }
}
