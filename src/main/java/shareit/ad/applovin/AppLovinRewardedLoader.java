/*
 * Loads AppLovin rewarded (incentivized interstitial) ads and reports the outcome through the base
 * loader's notify methods. doStartLoad rejects a request that had a recent no-fill. Otherwise it
 * stamps the start time, initializes the SDK, sets the consent flag, and calls loadAd. loadAd
 * creates and preloads an ad, and AppLovinLoadListener turns the outcome into an AdResult or an
 * AdException. A loaded ad is wrapped in RewardedAdWrapper, which shows it at most once and
 * forwards impression, click, reward and hide events back to this loader. The context field, set
 * in doStartLoad, is shared by loadAd and the wrapper's show.
 */
package shareit.ad.applovin;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AppLovinHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shareit.ad.config.AdConfig;
import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class AppLovinRewardedLoader extends AppLovinBaseLoader {
    private static final String TAG = "AD.Loader.AppLRwd";

    /**
     * How long a loaded result stays valid: one hour by default (1 × 60 × 60 × 1000 = 3,600,000
     * ms). The constructor replaces it with getExpireDuration for the "applovinrwd" prefix.
     */
    public long expireMillis = 1 * 60 * 60 * 1000;
    public Context context;
    /**
     * Overwritten by each loadAd call, so it holds only the latest ad. Listeners and wrappers keep
     * their own reference to the ad they belong to.
     */
    public AppLovinIncentivizedInterstitial rewardedAd;

    public AppLovinRewardedLoader(AdContext adContext) {
        super(adContext);
        idPrefix = "applovinrwd";
        expireMillis = getExpireDuration(idPrefix, 1 * 60 * 60 * 1000);
    }

    @Override
    public void doStartLoad(final AdRequest2 adRequest) {
        // Set before the no-fill check and read later by loadAd and RewardedAdWrapper.show. It
        // stays set after this call returns.
        context = adContext.getContext().getApplicationContext();
        if (hasRecentNoFill(adRequest)) {
            notifyAdError(adRequest, new AdException(1001));
            return;
        }
        // initialize, then load the ad
        Logger.d(TAG, "doStartLoad() " + adRequest.placementId);
        // The start stamp lets the load listener log how long the load took. A request without it
        // would read 0, and the logged duration would be the current epoch time.
        adRequest.putExtra("st", System.currentTimeMillis());
        AppLovinHelper.initialize(context);
        // Consent is refreshed from AdConfig on every load, so a change in data-collection
        // permission applies from the next request on.
        AppLovinPrivacySettings.setHasUserConsent(AdConfig.getInstance().canCollectData(), adContext.getContext());
        loadAd(adRequest);
    }

    /**
     * Checks run in order, so a request with a wrong prefix gets 9003 even if it also has a recent
     * no-fill. The prefix only has to start with "applovinrwd", while the Facebook loaders require
     * an exact match.
     */
    @Override
    public int validate(final AdRequest2 request) {
        // Check the basic rules
        if (request == null || TextUtils.isEmpty(request.prefix)
                || !request.prefix.startsWith("applovinrwd")) {
            return 9003;
        }
        if (hasRecentNoFill(request)) {
            return 1001;
        }
        // Check default rules
        return super.validate(request);
    }

    /**
     * Precondition: doStartLoad must have set context first. The listener receives this specific
     * ad rather than reading rewardedAd later, so a newer load cannot swap the ad reported for
     * this request.
     */
    public final void loadAd(AdRequest2 adRequest) {
        // create the rewarded ad
        this.rewardedAd = AppLovinIncentivizedInterstitial.create(adRequest.placementId, AppLovinSdk.getInstance(context));
        this.rewardedAd.preload(new AppLovinLoadListener(adRequest, this.rewardedAd));
    }

    /**
     * Rewarded-ad wrapper
     */
    public class RewardedAdWrapper implements AdInstance {
        public AppLovinIncentivizedInterstitial ad;
        public boolean shown;

        public RewardedAdWrapper(AppLovinIncentivizedInterstitial ad) {
            this.ad = ad;
        }

        @Override
        public Object getAd() {
            return ad;
        }

        @Override
        public void show() {
            // isReady makes the wrapper one-shot. After a show, or when the SDK says the ad is not
            // ready to display, the call only logs a warning.
            if (isReady()) {
                ad.show(context, new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                        Logger.d(TAG, "userRewardVerified");
                        // A verified reward is reported as extra event 4. The over-quota,
                        // rejected, failed-validation and declined callbacks below only log.
                        getOuter().notifyAdExtraEvent(4, ad, null);
                    }

                    @Override
                    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                        Logger.d(TAG, "userOverQuota");
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                        Logger.d(TAG, "userRewardRejected");
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
                        Logger.d(TAG, "validationRequestFailed");
                    }

                    @Override
                    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                        Logger.d(TAG, "userDeclinedToViewAd");
                    }
                }, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                        Logger.d(TAG, "Video Started");
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                        Logger.d(TAG, "Video Ended");
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        Logger.d(TAG, "Interstitial Displayed");
                        // The display callback is what reports the impression for this ad.
                        getOuter().notifyAdImpression(ad);
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        Logger.d(TAG, "Interstitial Hidden");
                        // Hiding the ad is reported as extra event 3.
                        getOuter().notifyAdExtraEvent(3, ad, null);
                    }

                }, new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        getOuter().notifyAdClicked(ad);
                        Logger.d(TAG, "Interstitial Clicked");
                    }
                });
                // Marked shown right after the ad is handed to the SDK, not on adDisplayed, so a
                // second show is refused even before display happens.
                shown = true;
            } else {
                Logger.w(TAG, "#show isCalled but it's not valid");
            }
        }

        @Override
        public boolean isReady() {
            return !shown && (ad != null && ad.isAdReadyToDisplay());
        }

        /**
         * Gives the anonymous listeners inside show access to the enclosing loader's notify
         * methods.
         */
        final AppLovinRewardedLoader getOuter() {
            return AppLovinRewardedLoader.this;
        }
    }

    public class AppLovinLoadListener implements AppLovinAdLoadListener {
        public AdRequest2 request;
        public AppLovinIncentivizedInterstitial interstitial;

        public AppLovinLoadListener(AdRequest2 request, AppLovinIncentivizedInterstitial ad) {
            this.request = request;
            this.interstitial = ad;
        }

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onAdLoaded() " + request.placementId + ", duration: " + duration);
            List<AdResult> adResults = new ArrayList<>();
            // One ad per load. The result bundles the request, the expiry, a fresh wrapper and a
            // key from getAdKey for that same ad.
            adResults.add(new AdResult(request,
                    expireMillis,
                    new RewardedAdWrapper(this.interstitial),
                    getAdKey(this.interstitial)));
            notifyAdLoaded(request, adResults);
        }

        @Override
        public void failedToReceiveAd(int error) {
            // AppLovin error 204 becomes 1001, the code doStartLoad uses for a recent no-fill.
            // Error -103 becomes 1000. Any other value becomes 1; for example, error 500 yields
            // AdException(1).
            int code = (error == 204) ? 1001
                    : (error == -103) ? 1000 : 1;
            AdException adException = new AdException(code);
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d(TAG, "onError() " + request.placementId + " error: "
                    + adException.getMessage() + ", duration: " + duration);
            notifyAdError(request, adException);
        }
    }
}
