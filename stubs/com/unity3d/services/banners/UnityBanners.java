/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): banners are plain
 * coloured Views. A load needs the SDK started and a placement id (else onUnityBannerError); a
 * banner reports show when it is put on screen and hide when taken off; destroy() takes down every
 * banner handed out and reports each unloaded. A banner sits where the caller puts it, so the
 * position is taken and not kept.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    static IUnityBannerListener bannerListener;
    static final List<View> banners = new ArrayList<>();

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                IUnityBannerListener listener = bannerListener;
                if (activity == null || TextUtils.isEmpty(placementId) || !UnityAds.isReady(placementId)) {
                    if (listener != null)
                        listener.onUnityBannerError("banner " + placementId + " could not be loaded");
                    return;
                }
                View view = new View(activity) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        if (bannerListener != null)
                            bannerListener.onUnityBannerShow(placementId);
                    }

                    @Override
                    protected void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        if (bannerListener != null)
                            bannerListener.onUnityBannerHide(placementId);
                    }
                };
                view.setBackgroundColor(Color.rgb(34, 34, 34));
                view.setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
                view.setTag(placementId);
                synchronized (banners) {
                    banners.add(view);
                }
                if (listener != null)
                    listener.onUnityBannerLoaded(placementId, view);
            }
        });
    }

    public static void destroy() {
        List<View> views;
        synchronized (banners) {
            views = new ArrayList<>(banners);
            banners.clear();
        }
        for (View view : views) {
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
            if (bannerListener != null)
                bannerListener.onUnityBannerUnloaded((String) view.getTag());
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
