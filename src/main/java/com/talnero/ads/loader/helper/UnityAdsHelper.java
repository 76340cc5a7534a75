/*
 * Brings up Unity Ads and fans its single SDK listener out to listeners stored per placement.
 * Registering a listener under a placement id also posts a UI task that either starts the SDK or
 * loads a banner for that placement. SDK and banner callbacks look the placement up in the two
 * maps and forward to the listener stored there. Error callbacks carry no placement, so they go to
 * every registered listener. Start-up needs a top activity and a non-empty app key, and it is
 * guarded by the shared flag AdSourceInitializer.initFinished, which the first caller to get past
 * those checks sets.
 */
package com.talnero.ads.loader.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import shareit.ad.config.AdConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSourceInitializer;

public class UnityAdsHelper {
    public final static String TAG = "UnityAdsHelper";
    /**
     * Keyed by placement id; registering again for the same id replaces the earlier listener.
     */
    public static ConcurrentHashMap<String, IUnityAdsListener> unityAdsListenerMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, IUnityBannerListener> unityAdsBannerListenerMap = new ConcurrentHashMap<>();
    public static AtomicBoolean mIsUnityAdBannerLoaded = new AtomicBoolean(false);

    public static void addAdsListener(Context context, String placementId, IUnityAdsListener listener) {
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                UnityAdsHelper.initialize(context);
            }
        });
        // ConcurrentHashMap rejects null keys and values, so a null placement id or listener
        // throws here.
        unityAdsListenerMap.put(placementId, listener);
    }

    public static void addBannerAdsListener(Context context, String placementId, IUnityBannerListener listener) {
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                // The banner load runs inside the posted UI task, while the listener is stored
                // right away on the calling thread.
                loadBannerAd(placementId);
            }
        });
        unityAdsBannerListenerMap.put(placementId, listener);
    }

    public static Activity getRunningTopActivity() {
        return ActivityHolder.getTopActivity();
    }

    public static void initialize(Application application) {
        initialize(application.getApplicationContext());
    }

    public static void initialize(Context context) {
        Activity activity = getRunningTopActivity();
        String appkey = AdSourceInitializer.getAppKey(context, "UnityAds");
        // The activity is passed to UnityAds.initialize and the key identifies the app. If either
        // is missing, this returns before touching the shared flag, so a later call can try again.
        if (activity == null || TextUtils.isEmpty(appkey)) {
            return;
        }
        // Only the caller that swaps the shared flag from false to true goes on to start the SDK.
        if (!AdSourceInitializer.initFinished.compareAndSet(false, true)) {
            return;
        }
        // Consent metadata is committed before UnityAds.initialize, so it is in place when the SDK
        // starts.
        notifyConsentStates(context, AdConfig.getInstance().canCollectData());
        UnityAds.initialize(activity, appkey, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Logger.d(TAG, "onUnityAdsReady placementId = " + placementId);
                // Events for a placement with no stored listener are only logged.
                if (unityAdsListenerMap.get(placementId) != null) {
                    unityAdsListenerMap.get(placementId).onUnityAdsReady(placementId);
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Logger.d(TAG, "onUnityAdsStart placementId = " + placementId);
                if (unityAdsListenerMap.get(placementId) != null) {
                    unityAdsListenerMap.get(placementId).onUnityAdsStart(placementId);
                }
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Logger.d(TAG, "onUnityAdsFinish finishState = " + finishState);
                if (unityAdsListenerMap.get(placementId) != null) {
                    unityAdsListenerMap.get(placementId).onUnityAdsFinish(placementId, finishState);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                Logger.d(TAG, "onUnityAdsError message = " + message);
                // SDK errors carry no placement id, so every registered listener receives each
                // one.
                for (Map.Entry<String, IUnityAdsListener> entry : unityAdsListenerMap.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().onUnityAdsError(unityAdsError, message);
                    }
                }
            }
        });
    }

    public static void notifyConsentStates(Context context, boolean canCollectData) {
        // Writes consent as SDK metadata under the key gdpr.consent; commit is what hands the
        // value to the SDK.
        MetaData metaData = new MetaData(context);
        metaData.set("gdpr.consent", canCollectData);
        metaData.commit();
    }

    public static void loadBannerAd(String placementId) {
        // If init can't run yet, the readiness check below fails and the placement's banner
        // listener gets an error.
        if (!UnityAds.isInitialized()) {
            initialize(ObjectStore.getContext());
        }
        if (!UnityAds.isReady(placementId)) {
            Logger.d(TAG, "placementId " + placementId + " no ready.");
            // This not-ready error goes only to the listener stored for this placement, unlike
            // errors from the SDK's banner listener below.
            if (unityAdsBannerListenerMap.get(placementId) != null) {
                unityAdsBannerListenerMap.get(placementId).onUnityBannerError("UnitAds is not Ready!");
            }
            return;
        }
        // A new dispatcher is built on each load and set as the SDK's single banner listener,
        // replacing the one before. It looks listeners up in the static map, so it also reaches
        // listeners added after it was set.
        IUnityBannerListener bannerDispatcher = new IUnityBannerListener() {
            @Override
            public void onUnityBannerClick(String placementId) {
                Logger.d(TAG, "onUnityBannerClick placementId = " + placementId);
                if(unityAdsBannerListenerMap.get(placementId)!=null) {
                    unityAdsBannerListenerMap.get(placementId).onUnityBannerClick(placementId);
                }
            }

            @Override
            public void onUnityBannerError(String message) {
                // Banner errors carry no placement id, so each registered banner listener receives
                // them.
                for (Map.Entry<String, IUnityBannerListener> entry : unityAdsBannerListenerMap.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().onUnityBannerError(message);
                    }
                }
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                Logger.d(TAG, "onUnityBannerHide placementId = " + placementId);
                if(unityAdsBannerListenerMap.get(placementId)!=null) {
                    unityAdsBannerListenerMap.get(placementId).onUnityBannerHide(placementId);
                }
            }

            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                Logger.d(TAG, "onUnityBannerLoaded placementId = " + placementId);
                if(unityAdsBannerListenerMap.get(placementId)!=null) {
                    unityAdsBannerListenerMap.get(placementId).onUnityBannerLoaded(placementId, view);
                }
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                Logger.d(TAG, "onUnityBannerShow placementId = " + placementId);
                if(unityAdsBannerListenerMap.get(placementId)!=null) {
                    unityAdsBannerListenerMap.get(placementId).onUnityBannerShow(placementId);
                }
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                Logger.d(TAG, "onUnityBannerUnloaded placementId = " + placementId);
                if(unityAdsBannerListenerMap.get(placementId)!=null) {
                    unityAdsBannerListenerMap.get(placementId).onUnityBannerUnloaded(placementId);
                }
            }
        };
        UnityBanners.setBannerListener(bannerDispatcher);
        UnityBanners.setBannerPosition(BannerPosition.CENTER);
        // The listener and position are set first so this load uses them; the banner goes to the
        // activity on top at this moment.
        UnityBanners.loadBanner(ActivityHolder.getTopActivity(), placementId);
        Logger.d(TAG, "doStartLoad() " + placementId);
    }

    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
        // Turns on Unity Ads debug mode; the context argument is not used.
        UnityAds.setDebugMode(true);
    }
}
