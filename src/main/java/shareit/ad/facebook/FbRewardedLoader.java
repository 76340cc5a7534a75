/*
 * Loads Audience Network rewarded video ads for requests whose prefix is exactly "fbrwd", and
 * exposes each loaded ad as a RewardedAdHolder that can be shown once. doStartLoad queues requests
 * to a private HandlerThread. There LoadHandler initializes the SDK on first use, stamps "st",
 * creates a RewardedVideoAd and starts loading it. RewardedListener reports load, error, click and
 * impression events to the loader, and forwards video completion and closing as extra events 4 and
 * 3. The result lifetime is taken from getExpireDuration at construction.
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
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.AdSourceInitializer;

public class FbRewardedLoader extends FbBaseLoader {
    public HandlerThread thread;
    public LoadHandler handler;
    /**
     * Result lifetime in ms. The constructor replaces it with getExpireDuration for "fbrwd",
     * passing 3600000 as the fallback.
     */
    public long expireMillis = 3600000;
    /**
     * Holds the same context passed to the superclass constructor; LoadHandler uses it both to
     * initialize the SDK and to construct the ad.
     */
    public AdContext adContext;

    public FbRewardedLoader(AdContext adContext) {
        super(adContext);
        this.adContext = adContext;
        this.idPrefix = "fbrwd";
        this.expireMillis = getExpireDuration("fbrwd", 3600000L);
        // Runs last, after expireMillis is set, and creates the thread and handler that
        // doStartLoad posts to.
        ensureHandlerThread();
    }

    @Override
    public void doStartLoad(AdRequest2 request2) {
        Logger.d("AD.Loader.FbRwd", "doStartLoad:" + request2.adId);
        // When hasRecentNoFill reports true, the request fails at once with 1001. Otherwise it is
        // posted and handled asynchronously; if handler is null, the request is dropped silently.
        if (!hasRecentNoFill(request2)) {
            Message message = Message.obtain();
            message.obj = request2;
            LoadHandler loadHandler = this.handler;
            if (loadHandler == null) {
                return;
            }
            loadHandler.sendMessage(message);
            return;
        }
        notifyAdError(request2, new AdException(1001));
    }

    public final void ensureHandlerThread() {
        if (this.thread == null) {
            this.thread = new HandlerThread("AD.Loader.FbRwd");
            this.thread.start();
            this.handler = new LoadHandler(this.thread.getLooper());
        }
    }

    @Override
    public int validate(AdRequest2 adRequest2) {
        // Uses equals, so only the exact prefix "fbrwd" passes and, for example, "fbrwd-x" gets
        // 9003. The remaining checks keep the order: 9002 below SDK 15, 1001 for a recent no-fill,
        // 9019 when "fb" is unavailable, then the base validation.
        if (adRequest2 != null && !TextUtils.isEmpty(adRequest2.prefix) && adRequest2.prefix.equals("fbrwd")) {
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

    public class LoadHandler extends Handler {
        public LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message != null && message.obj != null) {
                    // The Audience Network SDK is initialized only once per process
                    if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
                        AudienceNetworkAds.initialize(FbRewardedLoader.this.adContext.getContext());
                    }
                    AdRequest2 adRequest2 = (AdRequest2) message.obj;
                    adRequest2.putLong("st", System.currentTimeMillis());
                    Logger.d("AD.Loader.FbRwd", "doStartLoad() " + adRequest2.adId);
                    // Built with the loader's adContext, whereas the two banner loaders create
                    // their ads with the ObjectStore context.
                    RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(FbRewardedLoader.this.adContext.getContext(), adRequest2.placementId);
                    rewardedVideoAd.setAdListener(new RewardedListener(adRequest2, rewardedVideoAd));
                    rewardedVideoAd.loadAd();
                    Logger.d("AD.Loader.FbRwd", "doStartLoad ...");
                }
            } catch (Throwable th) {
                Logger.d("AD.Loader.FbRwd", "doStartLoad() error" + th.getMessage());
                // A Throwable raised here becomes AdException code 1 for the request carried by
                // the message.
                FbRewardedLoader.this.notifyAdError((AdRequest2) message.obj, new AdException(1, th.getMessage()));
            }
        }
    }

    public class RewardedListener implements RewardedVideoAdListener {
        public AdRequest2 adItem;
        public RewardedVideoAd rewardedVideoAd;

        public RewardedListener(AdRequest2 adRequest2, RewardedVideoAd rewardedVideoAd) {
            this.rewardedVideoAd = rewardedVideoAd;
            this.adItem = adRequest2;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.d("AD.Loader.FbRwd", "Interstitial ad failed to load: " + adError.getErrorMessage());
            // A null error maps to 1. Codes 1000, 1001, 1002, 2000 and 2001 keep their value, and
            // any other code, such as 3001, becomes 1.
            int errorCode = adError == null ? 1 : adError.getErrorCode();
            int code = 1000;
            if (errorCode != 1000) {
                // On code 1001, finishLoad is called for the same request before the 1001 error is
                // reported.
                if (errorCode == 1001) {
                    FbRewardedLoader.this.finishLoad(this.adItem);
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
            Logger.d("AD.Loader.FbRwd", "onError() " + this.adItem.adId + " error: " + adException.getMessage() + ", duration: " + duration);
            FbRewardedLoader.this.notifyAdError(this.adItem, adException);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // For example, with "st" stamped at 5000 and the load finishing at 5800, the logged
            // duration is 800 ms.
            long duration = System.currentTimeMillis() - this.adItem.getLong("st", 0L);
            Logger.d("AD.Loader.FbRwd", "onAdLoaded() " + this.adItem.adId + ", duration: " + duration);
            ArrayList arrayList = new ArrayList();
            // The result expires after the configured lifetime, for example 3600000 ms, or one
            // hour.
            arrayList.add(new AdResult(this.adItem, FbRewardedLoader.this.expireMillis, new RewardedAdHolder(this.rewardedVideoAd), FbRewardedLoader.this.getAdKey(this.rewardedVideoAd)));
            FbRewardedLoader.this.notifyAdLoaded(this.adItem, arrayList);
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d("AD.Loader.FbRwd", "onAdClicked()");
            FbRewardedLoader.this.notifyAdClicked(this.rewardedVideoAd);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d("AD.Loader.FbRwd", "onLoggingImpression()");
            // Reports the callback's ad rather than the stored rewardedVideoAd that onAdClicked
            // uses.
            FbRewardedLoader.this.notifyAdImpression(ad);
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger.d("AD.Loader.FbRwd", "onRewardedVideoCompleted()");
            // Completion and closing reach the loader only as extra events, with codes 4 and 3 and
            // no payload.
            FbRewardedLoader.this.notifyAdExtraEvent(4, this.rewardedVideoAd, null);
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.d("AD.Loader.FbRwd", "onRewardedVideoClosed()");
            FbRewardedLoader.this.notifyAdExtraEvent(3, this.rewardedVideoAd, null);
        }
    }

    /**
     * Wraps one RewardedVideoAd and allows a single show: once shown is set, isReady returns
     * false.
     */
    public class RewardedAdHolder implements AdInstance {
        public RewardedVideoAd rewardedVideoAd;
        public boolean shown;

        @Override
        public boolean isReady() {
            // Ready only while not yet shown, non-null, reported loaded by the SDK and not
            // invalidated. If any check fails, show only logs a warning.
            return !this.shown && this.rewardedVideoAd != null && this.rewardedVideoAd.isAdLoaded() && !this.rewardedVideoAd.isAdInvalidated();
        }

        public RewardedAdHolder(RewardedVideoAd rewardedVideoAd) {
            this.rewardedVideoAd = rewardedVideoAd;
        }

        @Override
        public Object getAd() {
            return this.rewardedVideoAd;
        }

        @Override
        public void show() {
            if (!isReady()) {
                Logger.w("AD.Loader.FbRwd", "#show isCalled but it's not valid");
            } else {
                this.rewardedVideoAd.show();
                // Set only after the SDK show call returns, so if show throws, the holder stays
                // marked as unshown.
                this.shown = true;
            }
        }
    }
}
