/*
 * Loads Facebook Audience Network native ads on a dedicated handler thread. doStartLoad drops
 * requests with a recent no-fill and posts the rest to FacebookNativeHandler. The handler stamps
 * the start time, initializes Audience Network once, builds a NativeAd through createNativeAd and
 * starts loading it with MediaCacheFlag.ALL. FacebookNativeListener maps SDK errors to this
 * framework's codes, or hands the loaded ad, unwrapped, to notifyAdLoaded; it also reports clicks
 * and impressions.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.init.AdSourceInitializer;
import shareit.ad.loader2.BaseAdLoader;

public class FacebookNativeLoader extends BaseAdLoader {
private static final String TAG = "AD.Loader.Facebook";

public long expireMillis = 1 * 60 * 60 * 1000;
public FacebookNativeHandler handler;
public HandlerThread handlerThread;

public FacebookNativeLoader(AdContext adContext) {
        super(adContext);

        // The expiry is looked up under "newfb" while idPrefix is "fb"; validate accepts both
        // prefixes. The default is one hour (3,600,000 ms).
        expireMillis = getExpireDuration("newfb", 1 * 60 * 60 * 1000);
        capacity = 40;
        timeout = 300;
        idPrefix = "fb";
        // Registered under "fb", the same name that validate and the lfb placement check use.
        registerChannel(idPrefix);
        // 广告操作线程
        initHandler();
        }

@Override
public void doStartLoad(final AdRequest2 adRequest) {
        if (hasRecentNoFill(adRequest)) {
        notifyAdError(adRequest, new AdException(1001));
        return;
        }

        // The request travels as the message object and is loaded on handlerThread, not on the
        // caller's thread.
        Message message = Message.obtain();
        message.obj = adRequest;

        if (handler != null) {
        handler.sendMessage(message);
        }
        }

/**
 * Accepts exactly "fb" or "newfb" (otherwise 9003). It then requires API level 15 or higher
 * (9002), no recent no-fill (1001) and the "fb" platform available (9019) before applying the base
 * rules.
 */
@Override
public int validate(final AdRequest2 request) {
        // Check the basic rules
        if (request == null || TextUtils.isEmpty(request.prefix)
        || !(request.prefix.equals("fb") || (request.prefix.equals("newfb")))) {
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


public final NativeAd createNativeAd(AdRequest2 adRequest) {

        NativeAd nativeAd = new NativeAd(this.adContext.getContext(), adRequest.placementId);
        // Each native ad gets its own listener holding the request, which ties load results back
        // to that request.
        nativeAd.setAdListener(new FacebookNativeListener(adRequest));
        return nativeAd;
        }

public final void initHandler() {
        if (handlerThread == null) {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new FacebookNativeHandler(handlerThread.getLooper());
        }
        }

public class FacebookNativeHandler extends Handler {
    public FacebookNativeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

        try {

            if (msg == null || msg.obj == null) {

                return;
            }
            AdRequest2 adRequest = (AdRequest2) msg.obj;
            // Here the stamp is set before initialization, unlike in the interstitial loader, so
            // the logged duration includes any initialize call.
            adRequest.putExtra("st", System.currentTimeMillis());
            Logger.d(TAG, "doStartLoad() " + adRequest.placementId);
            // Initialize
            if (!AdSourceInitializer.audienceNetworkInitStarted.getAndSet(true)) {
                AudienceNetworkAds.initialize(adContext.getContext());
            }

            // Create the native ad
            NativeAd nativeAd = createNativeAd(adRequest);
            if (nativeAd == null) {
                notifyAdError(adRequest, new AdException(1, "create native ad failed"));
                return;
            }
            // Try to load
            if (adRequest.getBoolean("lfb", false) && checkPlacement("fb")) {
                notifyAdError(adRequest, new AdException(9007));
                return;
            }
            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
            Logger.d(TAG, "doStartLoad ...");
            // For lfb requests, reportPlacement("fb") is called once loadAd has started, not when
            // the load succeeds.
            if (adRequest.getBoolean("lfb", false)) {
                reportPlacement("fb");
            }
        } catch (Throwable e) {

            // Any throwable raised while creating or starting the load is reported as code 1 with
            // its message.
            Logger.d(TAG, "doStartLoad() error" + e.getMessage());
            notifyAdError((AdRequest2) msg.obj, new AdException(1, e.getMessage()));
        }
    }

}


public class FacebookNativeListener implements NativeAdListener {

    public AdRequest2 request;

    public FacebookNativeListener(AdRequest2 request) {
        this.request = request;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Native ad failed to load
        int errorCode = error == null ? 1 : error.getErrorCode();
        // Same mapping as the interstitial loader: a null error gives 1; network gives 1000, no
        // fill gives 1001 plus finishLoad, too frequent gives 1002, server gives 2000, internal
        // gives 2001, and anything else gives 1.
        int code = 1;

        if (errorCode == AdError.NETWORK_ERROR_CODE) {
            code = 1000;

        } else if (errorCode == AdError.NO_FILL_ERROR_CODE) {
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
        long duration = System.currentTimeMillis() - request.getLong("st", 0L);
        Logger.d(TAG, "onAdLoaded() " + request.placementId + ", duration: " + duration);
        List<AdResult> adResults = new ArrayList<>();
        // Unlike the interstitial loader, the SDK's Ad object goes into the result unwrapped,
        // keyed by getAdKey of that object.
        adResults.add(new AdResult(request,
                expireMillis,
                ad,
                getAdKey(ad)));
        notifyAdLoaded(request, adResults);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Native ad clicked
        Logger.d(TAG, "onAdClicked() " + request.getKey() + " clicked");
        notifyAdClicked(ad);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Native ad impression
        Logger.d(TAG, "onLoggingImpression() " + request.getKey() + " show");
        // For native ads, the SDK's impression-logging callback is what reports the impression.
        notifyAdImpression(ad);
    }
}
}
