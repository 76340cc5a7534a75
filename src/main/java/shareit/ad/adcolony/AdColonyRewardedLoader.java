/*
 * Loads AdColony rewarded ads through the interstitial API. validate accepts only ids starting
 * with "adcolonyrwd", and doStartLoad records a start time and requests an ad through a
 * per-request listener. On fill, the listener wraps the ad in a RewardedHolder, and later
 * callbacks report against that holder. RewardedHolder.show registers a reward callback just
 * before showing the ad, so a reward is reported as extra event 4 carrying the holder and the
 * reward's name and amount. The load, error and show-once logic matches the interstitial loader;
 * only the event codes and the reward step differ.
 */
package shareit.ad.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdInstance;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class AdColonyRewardedLoader extends AdColonyBaseLoader {

    public AdColonyRewardedLoader(AdContext adContext) {
        super(adContext);
        // Set to the same prefix that validate checks.
        this.idPrefix = "adcolonyrwd";
    }


    @Override
    public int validate(AdRequest2 request) {
        // A null request, an empty id, or an id such as "adcolonyitl-1" that lacks this prefix
        // returns 9003 without reaching base validation.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("adcolonyrwd")) {
            return 9003;
        }
        return super.validate(request);
    }


    @Override
    public void doStartLoad(AdRequest2 request) {
        AdColonyHelper.initialize();

        Logger.d("AD.Loader.AdColonyRwd", "doStartLoad " + " id = " + request.placementId);
        // The callbacks read "st" back to log how long the load took, defaulting to 0 when absent.
        request.putExtra("st", System.currentTimeMillis());
        // Passes null for the ad options, so the request carries no options object.
        AdColony.requestInterstitial(request.placementId, new RewardedListener(request), null);
    }


    public class RewardedListener extends AdColonyInterstitialListener {

        public AdRequest2 request;

        /**
         * Set when the ad fills; the open, click and close callbacks report this holder.
         */
        public RewardedHolder holder;


        public RewardedListener(AdRequest2 request) {
            this.request = request;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            Logger.d("AD.Loader.AdColonyRwd", "onRequestSuccess" + "   duration = "
                    + (System.currentTimeMillis() - request.getLong("st", 0L)));

            List<AdResult> result = new ArrayList<>();
            holder = new RewardedHolder(ad);
            // The holder is both the result's ad object and the source of its key, so later events
            // match the stored result.
            result.add(new AdResult(request, 3600000L, holder, getAdKey(holder)));
            notifyAdLoaded(request, result);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Logger.d("AD.Loader.AdColonyRwd", "onRequestNotFilled" + "   zone = " + zone);
            // finishLoad runs on the no-fill path before the error is reported, unlike the fill
            // path.
            finishLoad(request);
            // Always 1001, whatever the zone; zone information appears only in the log line.
            AdException error = new AdException(1001);
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.AdColonyRwd", "onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(request, error);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            Logger.d("AD.Loader.AdColonyRwd", "onOpened" + "   ad = " + ad);
            // Impressions are counted on open, not when the reward is granted.
            notifyAdImpression(holder);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            Logger.d("AD.Loader.AdColonyRwd", "onExpiring" + "  ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            Logger.d("AD.Loader.AdColonyRwd", "onLeftApplication" + "   ad = " + ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            Logger.d("AD.Loader.AdColonyRwd", "onClicked" + "   ad = " + ad);
            notifyAdClicked(holder);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            Logger.d("AD.Loader.AdColonyRwd", "onClosed" + "   ad = " + ad);
            // A close is extra event 3 here, where the interstitial loader uses 2, so listeners
            // can tell the two ad types apart.
            notifyAdExtraEvent(3, holder, null);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            Logger.d("AD.Loader.AdColonyRwd", "onIAPEvent" + "   ad = " + ad);
        }
    }


    public class RewardedHolder implements AdInstance {

        public AdColonyInterstitial interstitial;
        /**
         * Set after showing, so isReady turns false and the ad cannot be shown a second time.
         */
        public boolean shown;

        public RewardedHolder(AdColonyInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public boolean isReady() {
            // Ready only if the ad was not shown, exists and has not expired.
            return !shown && interstitial != null && !interstitial.isExpired();
        }

        @Override
        public void show() {
            // When not ready, show logs a warning and returns before any reward listener is
            // registered.
            if (!isReady()) {
                Logger.w("AD.Loader.AdColonyRwd", "#show isCalled but it's not valid");
                return;
            }

            // setRewardListener is static on AdColony, so the callback applies across the SDK
            // rather than to this interstitial; each show sets a new one bound to this holder.
            AdColony.setRewardListener(new RewardCallback());

            interstitial.show();
            shown = true;
        }

        @Override
        public Object getAd() {
            return this;
        }

        /**
         * An inner class of the holder so that onReward can report RewardedHolder.this as the
         * event's ad.
         */
        public class RewardCallback implements AdColonyRewardListener {

            public RewardCallback() {
            }

            @Override
            public void onReward(AdColonyReward adColonyReward) {
                Logger.d("AD.Loader.AdColonyRwd", "onReward adColonyReward = " + adColonyReward);
                Logger.d("AD.Loader.AdColonyRwd", "onRewarded()");
                Map<String, Object> data = new HashMap<>();
                // A null reward still sends event 4, but with an empty data map.
                if (adColonyReward != null) {
                    data.put("reward_type", adColonyReward.getRewardName());
                    data.put("reward_amount", adColonyReward.getRewardAmount());
                }
                // Reward events use code 4 and carry the reward_type and reward_amount entries
                // when a reward was given.
                notifyAdExtraEvent(4, RewardedHolder.this, data);
            }
        }
    }
}
