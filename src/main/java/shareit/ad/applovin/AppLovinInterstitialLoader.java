/*
 * Loads AppLovin interstitials and hands them out as one-shot displayables. doStartLoad rejects a
 * request with a recent no-fill; otherwise it records the start time, initializes the SDK helper,
 * applies the consent flag and calls loadAd. loadAd builds a dialog with its listeners, then asks
 * the SDK's ad service for the next ad in the placement zone. LoadListener pairs that dialog with
 * the received ad in an InterstitialHolder cached for cacheDuration, or maps the SDK error onto a
 * loader code. The holder shows its ad once and then reports not ready.
 */
package shareit.ad.applovin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AppLovinHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdConfig;
import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class AppLovinInterstitialLoader extends AppLovinBaseLoader {
    /**
     * Read each time a result is built, so changing it affects later loads only.
     */
    public long cacheDuration = 60 * 60 * 1000;  // 1h

    public AppLovinInterstitialLoader(final AdContext context) {
        super(context);
        // Must match the literal that validate checks.
        idPrefix = "applovinitl";
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        // Fails at once with 1001 and never contacts the SDK while a no-fill for this request is
        // still recent.
        if (hasRecentNoFill(request)) {
            AdException e = new AdException(1001);
            notifyAdError(request, e);
            return;
        }

        Logger.d("AD.Loader.AppLItl", "doStartLoad() " + request.placementId);
        request.putExtra("st", System.currentTimeMillis());
        AppLovinHelper.initialize(adContext.getContext());
        // Consent follows AdConfig.canCollectData and is set again before every load, so a change
        // takes effect on the next request.
        AppLovinPrivacySettings.setHasUserConsent(AdConfig.getInstance().canCollectData(), adContext.getContext());
        loadAd(request);
    }

    @Override
    public int validate(AdRequest2 request) {
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("applovinitl")) {
            return 9003;
        }

        // Devices below Honeycomb (API 11) are refused with 9002.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 9002;
        }
        // Same no-fill check as doStartLoad, letting a caller reject the request before loading
        // starts.
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        return super.validate(request);
    }

    public final void loadAd(final AdRequest2 request) {
        Log.d("AD.Loader.AppLItl", "#load placementId = " + request.placementId);
        // A fresh dialog per load, so impression and click events name the dialog tied to this
        // request.
        final AppLovinInterstitialAdDialog dialog = createDialog(adContext.getContext());
        AppLovinAdService service = AppLovinSdk.getInstance(adContext.getContext()).getAdService();
        // The dialog is passed along so adReceived can pair it with the ad the zone returns.
        service.loadNextAdForZoneId(request.placementId, new LoadListener(request, dialog));
    }

    public final AppLovinInterstitialAdDialog createDialog(Context context) {
        final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Logger.d("AD.Loader.AppLItl", "Interstitial Displayed");
                notifyAdImpression(dialog);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.d("AD.Loader.AppLItl", "Interstitial Hidden");
                // Closing the interstitial is reported as extra event 2 with the dialog.
                notifyAdExtraEvent(2, dialog, null);
            }
        });

        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                notifyAdClicked(dialog);
                Logger.d("AD.Loader.AppLItl", "Interstitial Clicked");
            }
        });

        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                Logger.d("AD.Loader.AppLItl", "Video Started");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                Logger.d("AD.Loader.AppLItl", "Video Ended");
            }
        });
        return dialog;
    }

    /**
     * Ready only while an ad is present and it has not been shown yet.
     */
    public class InterstitialHolder implements AdDisplayable {
        public AppLovinInterstitialAdDialog dialog;
        public AppLovinAd ad;
        public boolean shown;

        public InterstitialHolder(AppLovinInterstitialAdDialog dialog, AppLovinAd ad) {
            this.dialog = dialog;
            this.ad = ad;
        }

        @Override
        public boolean isReady() {
            return !shown && ad != null;
        }

        @Override
        public Object getAd() {
            return dialog;
        }

        @Override
        public void show() {
            // A repeat call, or one with no ad, only logs a warning and does nothing.
            if (!isReady()) {
                Logger.w("AD.Loader.AppLItl", "#show isCalled but it's not valid");
                return;
            }

            dialog.showAndRender(ad);
            // Set after showAndRender so isReady turns false and the same ad cannot be shown
            // twice.
            shown = true;
        }
    }

    public class LoadListener implements AppLovinAdLoadListener {

        public AdRequest2 request;
        public AppLovinInterstitialAdDialog dialog;

        public LoadListener(AdRequest2 request, AppLovinInterstitialAdDialog dialog) {
            this.request = request;
            this.dialog = dialog;
        }

        @Override
        public void adReceived(AppLovinAd ad) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);

            Logger.d("AD.Loader.AppLItl", "onAdLoaded() " + request.placementId
                + ", duration: " + duration);
            List<AdResult> result = new ArrayList<AdResult>();
            // Keyed by the dialog, while the holder carries both dialog and ad for show.
            result.add(new AdResult(request, cacheDuration, new InterstitialHolder(dialog, ad), getAdKey(dialog)));
            notifyAdLoaded(request, result);
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // map the AppLovin error codes onto the loader's own codes
            int parsedCode = 1;
            // For example 204 becomes 1001, the same code the recent no-fill check returns; -103
            // becomes 1000; any other code, such as -1, stays 1.
            if (errorCode == 204) {
                parsedCode = 1001;
            } else if (errorCode == -103) {
                parsedCode = 1000;
            }

            AdException e = new AdException(parsedCode);

            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.AppLItl", "onError() " + request.placementId + " error: " + e.getMessage() + ", duration: " + duration);
            notifyAdError(request, e);
        }
    }
}
