/*
 * Loads an AppLovin banner for a request and reports its lifecycle through the BaseAdLoader notify
 * methods. doStartLoad stores the start time under "st", then builds and loads an AppLovinAdView
 * inside a TaskHelper UI task. Listeners on that view turn a received ad into one AdResult, and a
 * failure into an AdException. Display and click events are reported as impression and click, with
 * the view as the ad object. The last loaded banner is kept in a shared field. The class extends
 * BaseAdLoader directly, so it does not pick up AppLovinBaseLoader's source name or retry
 * intervals.
 */
package shareit.ad.applovin;

import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.init.ActivityHolder;
import shareit.ad.loader2.BaseAdLoader;

public class AppLovinBannerLoader extends BaseAdLoader {

    /**
     * Replaced on every successful load, so it only ever holds the most recent banner.
     */
    public BannerHolder bannerHolder;

    public AppLovinBannerLoader(AdContext context) {
        super(context);
    }

    @Override
    public void doStartLoad(final AdRequest2 request) {
        Logger.d("AD.Loader.AppLBanner", "doStartLoad() " + request.placementId);
        // load start time, read back for the duration logs
        request.putExtra("st", System.currentTimeMillis());

        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // Size is fixed to AppLovinAdSize.BANNER, and the view is bound to whatever
                // activity ActivityHolder reports as topmost at callback time.
                AppLovinAdView view = new AppLovinAdView(AppLovinAdSize.BANNER, request.placementId, ActivityHolder.getTopActivity());
                // Listeners go on before loadNextAd so the load outcome reaches adReceived or
                // failedToReceiveAd.
                setupListeners(view, request);
                view.loadNextAd();
            }
        });
    }

    @Override
    public int validate(AdRequest2 request) {
        // A null request, an empty adId or an id without the "applovinbanner-320x50" prefix all
        // give 9003; anything else falls through to the base checks.
        if(request == null || TextUtils.isEmpty(request.adId) || !request.adId.startsWith("applovinbanner-320x50")) {
            return 9003;
        }
        return super.validate(request);
    }

    public final void setupListeners(final AppLovinAdView view, final AdRequest2 request) {
        view.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Logger.d("AD.Loader.AppLBanner", "Banner loaded");
                // Elapsed time since doStartLoad stored "st", used only in the log below.
                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                List<AdResult> result = new ArrayList<AdResult>();
                bannerHolder = new BannerHolder(view);
                // One result wrapping the holder, cached for 3600000 ms (one hour) and keyed by
                // the holder.
                result.add(new AdResult(request, 3600000L, bannerHolder, getAdKey(bannerHolder)));

                Logger.d("AD.Loader.AppLBanner", "onAdLoaded() " + request.placementId
                    + ", duration: " + duration);
                notifyAdLoaded(request, result);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Logger.d("AD.Loader.AppLBanner", "Banner failed to load with error code " + errorCode);
                // Always code 1, with the AppLovin code carried as text, so an SDK code of 204
                // becomes message "204" here rather than a no-fill code.
                AdException e = new AdException(1, "" + errorCode);

                long duration = System.currentTimeMillis() - request.getLong("st", 0L);
                Logger.d("AD.Loader.AppLBanner", "onError() " + request.placementId + " error: " + e.getMessage() + ", duration: " + duration);
                notifyAdError(request, e);
            }
        });

        view.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Logger.d("AD.Loader.AppLBanner", "Banner Displayed");
                notifyAdImpression(view);
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.d("AD.Loader.AppLBanner", "Banner Hidden");
            }
        });

        view.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                Logger.d("AD.Loader.AppLBanner", "Banner Clicked");
                notifyAdClicked(view);
            }
        });

        // These view events are only logged; none of them reaches the loader's notify methods.
        view.setAdViewEventListener(new AppLovinAdViewEventListener() {
            @Override
            public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                Logger.d("AD.Loader.AppLBanner", "Banner closed fullscreen");
            }

            @Override
            public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode code) {
                Logger.d("AD.Loader.AppLBanner", "Banner failed to display with error code " + code);
            }

            @Override
            public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
                Logger.d("AD.Loader.AppLBanner", "Banner left application");
            }

            @Override
            public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
                Logger.d("AD.Loader.AppLBanner", "Banner opened fullscreen");
            }
        });
    }

    /**
     * Exposes the loaded AppLovinAdView through AdViewProvider so the caller can place it in a
     * layout.
     */
    public class BannerHolder implements AdViewProvider {

        public AppLovinAdView view;

        public BannerHolder(AppLovinAdView view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }
    }
}
