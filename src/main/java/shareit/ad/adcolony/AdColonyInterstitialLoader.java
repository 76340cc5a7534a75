/*
 * Loads AdColony interstitials. validate accepts only ad ids starting with "adcolonyitl", and
 * doStartLoad stores a start time on the request and asks the SDK for an ad through a listener
 * bound to that request. On fill, the listener wraps the ad in an InterstitialHolder and reports
 * it as a single AdResult. Its open, click and close callbacks then report that same holder, so
 * they depend on onRequestFilled having set it first. The holder allows one show per loaded ad and
 * refuses expired ads.
 */
package shareit.ad.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdDisplayable;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

public class AdColonyInterstitialLoader extends AdColonyBaseLoader {


    public AdColonyInterstitialLoader(AdContext adContext) {
        super(adContext);
        // Set to the same prefix that validate checks.
        idPrefix = "adcolonyitl";
    }


    @Override
    public int validate(AdRequest2 request) {
        // A null request or an empty id returns 9003 before base validation runs; for example,
        // adId "adcolonyrwd-1" or "adcolonybanner-320x50" is rejected here because the prefix does
        // not match.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("adcolonyitl")) {
            return 9003;
        }
        return super.validate(request);
    }


    @Override
    public void doStartLoad(AdRequest2 request) {
        // Initialization runs on every load, before the SDK request that depends on it.
        AdColonyHelper.initialize();

        Logger.d("AD.Loader.AdColonyItl", "doStartLoad " + " id = " + request.placementId);
        // The callbacks subtract this "st" timestamp from the current time to log load duration;
        // if it is missing they read 0, which yields the full epoch time.
        request.putExtra("st", System.currentTimeMillis());
        // The request is asynchronous, and a new listener per request keeps each callback tied to
        // the request that started it.
        AdColony.requestInterstitial(request.placementId, new InterstitialListener(request));
    }


    public class InterstitialListener extends AdColonyInterstitialListener {

        public AdRequest2 request;
        /**
         * Assigned only in onRequestFilled and read by onOpened, onClicked and onClosed.
         */
        public InterstitialHolder holder;


        public InterstitialListener(AdRequest2 request) {
            this.request = request;
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Duration is now minus "st"; for example, st 1000 and now 1750 logs 750.
            Logger.d("AD.Loader.AdColonyItl", "onRequestSuccess" + "   duration = " + (System.currentTimeMillis() - request.getLong("st", 0L)));

            List<AdResult> result = new ArrayList<>();
            holder = new InterstitialHolder(ad);
            // The ad key is built from the holder, the object the open/click/close callbacks report.
            result.add(new AdResult(request, 3600000L, holder, getAdKey(holder)));
            // The result list always holds exactly one entry.
            notifyAdLoaded(request, result);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Logger.d("AD.Loader.AdColonyItl", "onRequestNotFilled" + "   zone = " + zone.getZoneID());
            // finishLoad is called with the request before the error is reported; the fill path
            // does not call it.
            finishLoad(request);
            // The error code is a fixed 1001 whatever the zone, so zone details appear only in the
            // log.
            AdException error = new AdException(1001);
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.AdColonyItl", "AD.Loader.AdColonyItl" + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(request, error);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            Logger.d("AD.Loader.AdColonyItl", "onOpened" + "   ad = " + ad);
            // The holder itself is reported, not a view, because an interstitial has no view in
            // this loader.
            notifyAdImpression(holder);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            Logger.d("AD.Loader.AdColonyItl", "onExpiring" + "  ad = " + ad);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            Logger.d("AD.Loader.AdColonyItl", "onLeftApplication" + "   ad = " + ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            Logger.d("AD.Loader.AdColonyItl", "onClicked" + "   ad = " + ad);
            notifyAdClicked(holder);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            Logger.d("AD.Loader.AdColonyItl", "onClosed" + "   ad = " + ad);
            // A close is reported as extra event 2 with no data; the rewarded loader uses 3.
            notifyAdExtraEvent(2, holder, null);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            Logger.d("AD.Loader.AdColonyItl", "onIAPEvent" + "   ad = " + ad);
        }
    }


    public class InterstitialHolder implements AdDisplayable {

        public AdColonyInterstitial interstitial;
        /**
         * Set after a successful show, so isReady turns false and the same ad cannot be shown
         * twice.
         */
        public boolean shown;

        public InterstitialHolder(AdColonyInterstitial interstitial) {
            this.interstitial = interstitial;
        }

        @Override
        public boolean isReady() {
            // Ready only while all three hold: not yet shown, an ad is present, and the SDK says
            // it has not expired.
            return !shown && interstitial != null && !interstitial.isExpired();
        }

        @Override
        public void show() {
            // Calling show when not ready only logs a warning and returns, leaving shown
            // unchanged.
            if (!isReady()) {
                Logger.w("AD.Loader.AdColonyItl", "#show isCalled but it's not valid");
                return;
            }

            interstitial.show();
            shown = true;
        }

        @Override
        public Object getAd() {
            // Returns the holder, the same object passed to getAdKey and to the notify calls.
            return this;
        }
    }
}
