/*
 * Loads Audience Network native banner ads for requests whose prefix starts with "fbnbanner".
 * doStartLoad hands each accepted request to a private HandlerThread. There NativeBannerHandler
 * initializes the SDK on first use, stamps the request with "st", creates a NativeBannerAd for the
 * placement and starts it. NativeBannerListener reports the outcome through the loader's notify
 * methods. It passes the NativeBannerAd object itself as the result and as the subject of click
 * and impression events, with no view wrapper built around it.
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
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.AdSourceInitializer;

public class FbNativeBannerLoader extends FbBaseLoader {
    public HandlerThread thread;
    public NativeBannerHandler handler;
    /**
     * Lifetime in ms given to each loaded result; one hour unless the field is reassigned.
     */
    public long expireMillis = 3600000L;

    public FbNativeBannerLoader(AdContext adContext) {
        super(adContext);
        this.idPrefix = "fbnbanner";
        ensureHandlerThread();
    }

    @Override
    public void doStartLoad(AdRequest2 adRequest2) {
        Logger.d("AD.Loader.FBNBanner", "doStartLoad() " + adRequest2.adId);
        // When hasRecentNoFill reports true, the request fails at once with AdException 1001.
        // Otherwise it is queued, and this returns before loading starts; if handler is null, the
        // request is dropped without any report.
        if (!hasRecentNoFill(adRequest2)) {
            Message message = Message.obtain();
            message.obj = adRequest2;
            NativeBannerHandler nativeBannerHandler = this.handler;
            if (nativeBannerHandler == null) {
                return;
            }
            nativeBannerHandler.sendMessage(message);
            return;
        }
        notifyAdError(adRequest2, new AdException(1001));
    }

    public final void ensureHandlerThread() {
        // Creates the thread and handler only once; later calls leave them as they are.
        if (this.thread == null) {
            this.thread = new HandlerThread("AD.Loader.FBNBanner");
            this.thread.start();
            this.handler = new NativeBannerHandler(this.thread.getLooper());
        }
    }

    @Override
    public int validate(AdRequest2 adRequest2) {
        // Checks run in the same order as the banner loader: 9003 for a null request or a prefix
        // mismatch, then 9002 below SDK 15, 1001 for a recent no-fill, 9019 when "fb" is
        // unavailable, then the base checks. A "fbbanner" prefix fails here with 9003, since it
        // does not start with "fbnbanner".
        if (adRequest2 != null && !TextUtils.isEmpty(adRequest2.prefix) && adRequest2.prefix.startsWith("fbnbanner")) {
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

    public class NativeBannerHandler extends Handler {
        public NativeBannerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message != null && message.obj != null) {
                    // The Audience Network SDK is initialized only once per process
                    if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
                        AudienceNetworkAds.initialize(FbNativeBannerLoader.this.adContext.getContext());
                    }
                    AdRequest2 adRequest2 = (AdRequest2) message.obj;
                    // Read back by the listener's onAdLoaded and onError to log how long the load
                    // took.
                    adRequest2.putLong("st", System.currentTimeMillis());
                    Logger.d("AD.Loader.FBNBanner", "doStartLoad() " + adRequest2.adId);
                    // No size is chosen here; the ad object is created from the placement id
                    // alone.
                    NativeBannerAd nativeBannerAd = new NativeBannerAd(ObjectStore.getContext(), adRequest2.placementId);
                    nativeBannerAd.setAdListener(new NativeBannerListener(nativeBannerAd, adRequest2));
                    nativeBannerAd.loadAd();
                }
            } catch (Throwable th) {
                Logger.d("AD.Loader.FBNBanner", "doStartLoad() error" + th.getMessage());
                // A Throwable raised while initializing or starting the load becomes AdException
                // code 1 for the same request, with the throwable's message.
                FbNativeBannerLoader.this.notifyAdError((AdRequest2) message.obj, new AdException(1, th.getMessage()));
            }
        }
    }

    public class NativeBannerListener implements NativeAdListener {
        public NativeBannerAd ad;
        public AdRequest2 adItem;

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        public NativeBannerListener(NativeBannerAd nativeBannerAd, AdRequest2 adRequest2) {
            this.ad = nativeBannerAd;
            this.adItem = adRequest2;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for any ad other than the instance this listener was created with,
            // so nothing is reported for a null or foreign ad.
            if (this.ad != null && this.ad == ad) {
                long duration = System.currentTimeMillis() - this.adItem.getLong("st", 0L);
                Logger.d("AD.Loader.FBNBanner", "onAdLoaded() " + this.adItem.adId + ", duration: " + duration);
                ArrayList arrayList = new ArrayList();
                // The result carries the NativeBannerAd itself, with a key from getAdKey on that
                // same object and the loader's expireMillis as its lifetime.
                arrayList.add(new AdResult(this.adItem, FbNativeBannerLoader.this.expireMillis, this.ad, FbNativeBannerLoader.this.getAdKey(this.ad)));
                FbNativeBannerLoader.this.notifyAdLoaded(this.adItem, arrayList);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.d("AD.Loader.FBNBanner", "onAdClicked() " + this.adItem.getKey() + " clicked");
            FbNativeBannerLoader.this.notifyAdClicked(this.ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A null error maps to 1. Codes 1000, 1001, 1002, 2000 and 2001 pass through, and
            // other codes become 1; for example, 2002 gives AdException(1).
            int errorCode = adError == null ? 1 : adError.getErrorCode();
            int code = 1000;
            if (errorCode != 1000) {
                // On code 1001, finishLoad is called for this request before the 1001 error is
                // reported.
                if (errorCode == 1001) {
                    FbNativeBannerLoader.this.finishLoad(this.adItem);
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
            Logger.d("AD.Loader.FBNBanner", "onError() " + this.adItem.adId + " error: " + adException.getMessage() + ", duration: " + duration);
            FbNativeBannerLoader.this.notifyAdError(this.adItem, adException);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.d("AD.Loader.FBNBanner", "onLoggingImpression() " + this.adItem.getKey() + " show");
            // Impressions and clicks are reported against the stored ad, not the callback
            // argument.
            FbNativeBannerLoader.this.notifyAdImpression(this.ad);
        }
    }
}
