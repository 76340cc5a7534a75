/*
 * Loads banner ads through the Unity helper and reports each outcome through the base loader's
 * notify methods. validate accepts a request only if its ad id has the 320x50 banner prefix and
 * the platform is available. doStartLoad then stamps a start time and registers a new
 * BannerListener2. The listener's load callback stores the view in the loader's shared bannerView
 * and bannerWrapper fields, which the click and show callbacks read later, so those rely on a load
 * having arrived first.
 */
package shareit.ad.unity;

import android.text.TextUtils;
import android.view.View;

import com.unity3d.services.banners.IUnityBannerListener;
import com.talnero.ads.base.AdException;
import com.talnero.ads.loader.helper.UnityAdsHelper;
import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.config.AdViewProvider;
import shareit.ad.loader2.BaseAdLoader;

public class UnityBannerLoader extends BaseAdLoader {

    public View bannerView;
    public BannerViewHolder bannerWrapper;

    public UnityBannerLoader(AdContext adContext) {
        super(adContext);
    }

    @Override
    public void doStartLoad(final AdRequest2 loadItem) {
        final String TAG = "AD.Loader.UnityAdsBanner";
        Logger.d(TAG, "doStartLoad() " + loadItem.placementId);

        // The "st" extra holds the start time; the error and load callbacks subtract it to get a
        // duration.
        loadItem.putExtra("st", System.currentTimeMillis());
        final BannerListener2 listener = new BannerListener2(loadItem);

        // Each request gets its own listener, and results come back later through its callbacks
        // rather than from this call.
        UnityAdsHelper.addBannerAdsListener(adContext.getContext(), loadItem.placementId, listener);
    }

    @Override
    public int validate(AdRequest2 loadItem) {
        // Null requests, empty ids and ids without the prefix all return 9003; for example,
        // "unityadsbanner-300x250" fails the startsWith check.
        if (loadItem == null || TextUtils.isEmpty(loadItem.adId)
                || !loadItem.adId.startsWith("unityadsbanner-320x50")) {
                return 9003;
        }

        // The platform check runs only after the id passes, and base validation runs last.
        if (!isPlatformAvailable("unityads")) {
            return 9019;
        }

        return super.validate(loadItem);
    }

    public class BannerViewHolder implements AdViewProvider {
        public View view;

        public BannerViewHolder(View v) {
            view = v;
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public class BannerListener2 implements IUnityBannerListener {
        public AdRequest2 loadItem;

        public BannerListener2(AdRequest2 item) {
            loadItem = item;
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            // called when the user clicks on a banner
            final String TAG = "AD.Loader.UnityAdsBanner";
            Logger.d(TAG, "onUnityBannerClick()");

            // bannerWrapper is set only in onUnityBannerLoaded and is shared by all listeners of
            // this loader, so it holds the most recently loaded view.
            notifyAdClicked(bannerWrapper.getView());
        }

        @Override
        public void onUnityBannerError(String message) {
            AdException exception;
            if (message == null) {
                exception = new AdException(1);
            } else {
                exception = new AdException(1, message);
            }

            // If "st" was never stored, the default of 0 makes the duration the whole current
            // epoch time; otherwise, a start at 1000 ms and an error at 1750 ms give 750.
            long duration = System.currentTimeMillis() - loadItem.getLong("st", 0L);
            // Resetting "st" makes any later callback on this request measure from this point.
            loadItem.putExtra("st", System.currentTimeMillis());

            Logger.d("AD.Loader.UnityAdsBanner", "onError() " + loadItem.placementId
                    + " error: " + exception.getMessage() + ", duration: " + duration);
            notifyAdError(loadItem, exception);
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            // called when the banner is hidden
            final String TAG = "AD.Loader.UnityAdsBanner";
            Logger.d(TAG, "onUnityBannerHide()");
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            bannerView = view;
            bannerWrapper = new BannerViewHolder(bannerView);

            // called when a banner is loaded
            final String TAG = "AD.Loader.UnityAdsBanner";
            Logger.d(TAG, "onUnityBannerLoaded()");

            long duration = System.currentTimeMillis() - loadItem.getLong("st", 0L);
            loadItem.putExtra("st", System.currentTimeMillis());

            List<AdResult> loadList = new ArrayList<AdResult>();
            // A single result wraps the banner, with 3600 * 1000 = 3,600,000 passed in with it.
            loadList.add(new AdResult(loadItem, 3600 * 1000L, bannerWrapper, getAdKey(bannerWrapper)));
            Logger.d("AD.Loader.UnityAdsBanner", "onAdLoaded() " + loadItem.placementId
                    + ", duration: " + duration);
            notifyAdLoaded(loadItem, loadList);
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            // called when a banner is displayed
            final String TAG = "AD.Loader.UnityAdsBanner";
            Logger.d(TAG, "onUnityBannerShow()");

            notifyAdImpression(bannerWrapper.getView());
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Only bannerView is cleared; bannerWrapper still holds the old view.
            bannerView = null;
            final String TAG = "AD.Loader.UnityAdsBanner";
            Logger.d(TAG, "onUnityBannerUnloaded()");
        }
    }
}
