/*
 * Loads AdMob interstitial ads for the ad framework and wraps each loaded ad as a displayable
 * result. validate screens a request before deferring to the base loader. doStartLoad then builds
 * an InterstitialAd inside a UI task and attaches an AdMobListener, which turns SDK callbacks into
 * the base class's notify calls. Each listener owns one AdMobInterstitialAd holder, the object
 * handed back in results and events, and its shown flag blocks a second show.
 */
package shareit.ad.admob;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AdMobHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.ActivityHolder;
import shareit.ad.config.AdConfig;

public class AdMobInterstitialLoader extends AdmobBaseLoader {
    /**
     * Lifetime stamped on each AdResult: 1 × 1000 × 60 × 60 = 3,600,000 ms, one hour.
     */
    public long expireMillis = 1L * 1000 * 60 * 60;
    /**
     * Cache for isChromeBuggy: null means not yet checked. After the first call it holds the
     * result, including false after any exception.
     */
    public Boolean chromeCheck = null;

    public AdMobInterstitialLoader(AdContext adContext) {
        super(adContext);
        idPrefix = "admobitl";
    }

    /**
     * Returns the first matching rejection code in a fixed order: 9003 for a null request or an id
     * without the "admobitl" prefix, 9002 below API 11, 1001 when a no-fill was recently recorded,
     * and 1 when the Chrome check matches. Only a request passing all four reaches super.validate.
     */
    @Override
    public int validate(AdRequest2 info) {
        if (info == null || TextUtils.isEmpty(info.adId) || !info.adId.startsWith("admobitl")) {
            return 9003;
        }
        if (Build.VERSION.SDK_INT < 11) {
            return 9002;
        }
        if (hasRecentNoFill(info)) {
            return 1001;
        }
        if (isChromeBuggy()) {
            return 1;
        }
        return super.validate(info);
    }

    // Matches one specific Chrome build on API 26; the result is cached after the first check.
    public final boolean isChromeBuggy() {
        try {
            if (chromeCheck != null) {
                return chromeCheck;
            }
            // If Chrome is not installed, getPackageInfo throws, and the catch caches false, so
            // such devices are never rejected by this check.
            PackageManager packageManager = adContext.getContext().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo("com.android.chrome", 0);
            final String buggyChromeVersionName = "60.0.3112.116";
            chromeCheck = info.versionName.equals(buggyChromeVersionName)
                    && Build.VERSION.SDK_INT == 26;
            return chromeCheck;
        } catch (Exception e) {
            e.printStackTrace();
            chromeCheck = false;
            return chromeCheck;
        }
    }

    @Override
    public void doStartLoad(final AdRequest2 info) {
        // The no-fill check is repeated at load time because doStartLoad can be reached without
        // validate having run just before.
        if (hasRecentNoFill(info)) {
            notifyAdError(info, new AdException(1001));
            return;
        }
        Logger.d("AD.Loader.AdMobItl", "doStartLoad() " + info.placementId);
        // The start time under "st" is read back by onAdLoaded and onAdFailedToLoad to log load
        // duration.
        info.putExtra("st", System.currentTimeMillis());
        AdMobHelper.initialize(adContext.getContext().getApplicationContext());
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception exception) {
                InterstitialAd ad;
                // Prefers the top activity as the ad's context and falls back to the adContext
                // context when no activity is tracked.
                if (ActivityHolder.getTopActivity() != null) {
                    ad = new InterstitialAd(ActivityHolder.getTopActivity());
                } else {
                    ad = new InterstitialAd(adContext.getContext());
                }
                ad.setAdUnitId(info.placementId);
                ad.loadAd(buildAdRequest());
                ad.setAdListener(new AdMobListener(info, ad));
                Logger.d("AD.Loader.AdMobItl", "doStartLoad ...");
            }
        });
    }

    /**
     * Builds a plain request when AdConfig allows data collection. Otherwise it attaches an
     * "npa"="1" extras bundle for AdMobAdapter.
     */
    public final AdRequest buildAdRequest() {
        if (AdConfig.getInstance().canCollectData()) {
            return new AdRequest.Builder().build();
        } else {
            // Request non-personalized ads
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");

            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        }
    }

    /**
     * One listener is created per load. It keeps the request for logging and error reporting, and
     * it builds the holder that every notify call passes. This ties clicks, opens and closes to
     * the same object returned in the loaded result.
     */
    public class AdMobListener extends AdListener {
        public AdRequest2 info;
        public AdMobInterstitialAd holder;

        public AdMobListener(AdRequest2 info, InterstitialAd ad) {
            this.info = info;
            holder = new AdMobInterstitialAd(ad);
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            notifyAdClicked(holder);
            Logger.d("AD.Loader.AdMobItl", "onAdClicked() " + info.getKey());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // A close is reported as extra event type 2 with no payload.
            notifyAdExtraEvent(2, holder, null);
            Logger.d("AD.Loader.AdMobItl", "onAdClosed() " + info.getKey());
        }

        @Override
        public void onAdFailedToLoad(int admobErrorCode) {
            super.onAdFailedToLoad(admobErrorCode);
            // SDK codes not matched below keep the default of 1. For example,
            // ERROR_CODE_NETWORK_ERROR becomes 1000 and ERROR_CODE_INVALID_REQUEST becomes 1003.
            int errorCode = 1;
            switch (admobErrorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorCode = 2001;
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorCode = 1003;
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorCode = 1000;
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    // Only no-fill is recorded. validate and doStartLoad use that record
                    // through hasRecentNoFill to reject new requests with 1001.
                    finishLoad(info);
                    errorCode = 1001;
                    break;
            }
            AdException error = new AdException(errorCode);
            // With "st" at 1000 and the current time at 1450, duration is 450 ms. If "st" is
            // missing, the 0 default makes duration the full current time.
            long duration = System.currentTimeMillis() - info.getLong("st", 0L);
            Logger.d("AD.Loader.AdMobItl", "onError() "
                    + info.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(info, error);

        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Logger.d("AD.Loader.AdMobItl", "onAdImpression() " + info.getKey() + " impression");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.d("AD.Loader.AdMobItl", "onAdLeftApplication() " + info.getKey());
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            long duration = System.currentTimeMillis() - info.getLong("st", 0L);
            Logger.d("AD.Loader.AdMobItl", "onAdLoaded() " + info.placementId + ", duration: " + duration);
            List<AdResult> resultList = new ArrayList<>();
            // The single result carries the one-hour expiry, the holder and a key derived from the
            // holder by getAdKey.
            resultList.add(new AdResult(info, expireMillis, holder, getAdKey(holder)));

            notifyAdLoaded(info, resultList);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The impression is reported to the framework here, when the ad opens. onAdImpression
            // only logs.
            notifyAdImpression(holder);
            Logger.d("AD.Loader.AdMobItl", "onAdOpened() " + info.getKey());
        }
    }

    /**
     * Wraps one InterstitialAd for display. getAd returns the wrapper itself, so callers receive
     * this object rather than the SDK ad.
     */
    public class AdMobInterstitialAd implements AdDisplayable {
        public InterstitialAd ad;
        /**
         * Set only after show() reaches ad.show(). Once true, isReady returns false on every
         * thread, so this wrapper never shows its ad twice.
         */
        public boolean shown;

        public AdMobInterstitialAd(InterstitialAd interstitialAd) {
            ad = interstitialAd;
        }

        @Override
        public void show() {
            // Checking readiness first skips the SDK call for an ad that is unloaded, already
            // shown or null.
            if (!isReady()) {
                Logger.w("AD.Loader.AdMobItl", "#show isCalled but it's not valid");
                return;
            }
            ad.show();
            shown = true;
        }

        @Override
        public boolean isReady() {
            // On the main thread isLoaded is queried directly. From any other thread the query is
            // posted to the UI thread.
            boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
            if (mainThread) {
                return !shown && ad != null && ad.isLoaded();
            } else {
                if (!shown && ad != null) {
                    // isLoaded() must run on the UI thread; wait briefly for the answer
                    final AtomicBoolean loaded = new AtomicBoolean(false);
                    final CountDownLatch latch = new CountDownLatch(1);
                    TaskHelper.exec(new TaskHelper.UITask() {
                        @Override
                        public void callback(Exception exception) {
                            loaded.set(ad.isLoaded());
                            latch.countDown();
                        }
                    });
                    try {
                        // The wait is capped at 100 ms and the timeout result is ignored. If the
                        // UI thread has not answered in time, loaded still holds false, so the ad
                        // reports not ready instead of blocking the caller.
                        latch.await(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A UI task that finishes after the timeout still sets loaded, but this call
                    // has already returned its value.
                    return loaded.get();
                }
                // A shown or null ad is reported not ready without posting any UI task.
                return false;
            }
        }

        @Override
        public Object getAd() {
            return this;
        }
    }
}
