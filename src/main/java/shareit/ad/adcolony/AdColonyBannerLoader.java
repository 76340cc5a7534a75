package shareit.ad.adcolony;

import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;

/**
 * Banner loader for AdColony; it extends BaseAdLoader directly, so it does not pick up the source name
 * or retry delays set in AdColonyBaseLoader.
 */
public class AdColonyBannerLoader extends BaseAdLoader {


    public AdColonyBannerLoader(AdContext adContext) {
        super(adContext);
    }


    @Override
    public int validate(AdRequest2 request) {
        // Only ids starting with "adcolonybanner-320x50" are accepted; a null request, an empty id
        // or any other prefix is rejected with 9003 before the base checks run.
        if (request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("adcolonybanner-320x50")) {
            return 9003;
        }
        return super.validate(request);
    }


    @Override
    public void doStartLoad(AdRequest2 request) {
        // The helper is initialized before every request, so the SDK is set up even when this is
        // the first AdColony load.
        AdColonyHelper.initialize();
        Logger.d("AD.Loader.AdCBanner", "doStartLoad() " + request.placementId);
        // The start time stored under "st" is read back by the callbacks to report how long the
        // request took.
        request.putExtra("st", System.currentTimeMillis());
        AdColonyAdOptions adOptions = new AdColonyAdOptions();
        // Each request gets its own listener, so callbacks for overlapping requests report against
        // the request that started them.
        AdColony.requestAdView(request.placementId, new BannerListener(request), AdColonyAdSize.BANNER, adOptions);
    }

    public class BannerListener extends AdColonyAdViewListener {
        public AdRequest2 request;
        public BannerViewHolder holder;

        public BannerListener(AdRequest2 request) {
            this.request = request;
        }

        /** Ad passes back an AdColonyAdView object when the ad is ready. */
        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            Logger.d("AD.Loader.AdCBanner","onRequestFilled");
            // If "st" was never stored, the default of 0 makes this the full current epoch time
            // rather than a duration.
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            List<AdResult> result = new ArrayList();
            // The holder is kept on the listener because the click and open callbacks report
            // through its view.
            holder = new BannerViewHolder(ad);
            // 3600000 ms is one hour, the lifetime given to the loaded result.
            result.add(new AdResult(request, 3600000L, holder, getAdKey(holder)));
            Logger.d("AD.Loader.AdCBanner","onAdLoaded() " + request.placementId + ", duration: " + duration);
            notifyAdLoaded(request, result);
        }

        /** Ad passes back an AdColonyZone object with information about the request if the ad is not available. */
        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Logger.d("AD.Loader.AdCBanner","onRequestNotFilled");
            AdException error;
            // A null zone still yields an error with code 1, only without the zone text.
            if (zone == null) {
                error = new AdException(1);
            } else {
                error = new AdException(1, zone.toString());
            }
            long duration = System.currentTimeMillis() - request.getLong("st", 0L);
            Logger.d("AD.Loader.AdCBanner","onError() " + request.placementId + " error: " + error.getMessage() + ", duration: " + duration);
            notifyAdError(request, error);
        }

        /** Reports a click on the loaded banner view. */
        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            Logger.d("AD.Loader.AdCBanner","onClicked");
            // This reads the holder set when the request was filled; the callback is assumed to
            // follow a fill, or holder is null.
            notifyAdClicked(holder.getView());
        }

        /** Ad passes back an AdColonyAdView object when the user has been taken out of the application. */
        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            Logger.d("AD.Loader.AdCBanner","onLeftApplication");
        }

        /** Reports an impression of the loaded banner view when the ad is opened. */
        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            Logger.d("AD.Loader.AdCBanner","onOpened");
            notifyAdImpression(holder.getView());
        }

        /** Ad passes back an AdColonyAdView object when the ad is closed. */
        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            Logger.d("AD.Loader.AdCBanner","onClosed");
        }

    }

    /**
     * Wraps the banner so callers get it as a plain View.
     */
    public class BannerViewHolder implements AdViewProvider {

        public AdColonyAdView adView;

        public BannerViewHolder(AdColonyAdView adView) {
            this.adView = adView;
        }

        @Override
        public View getView() {
            return adView;
        }
    }
}
