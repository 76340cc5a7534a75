/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. Nothing is drawn: showAndRender reports the ad displayed and its
 * video started at once, and the video ended and the ad hidden SHOW_MILLIS later (main looper
 * time), as if the user watched it and closed it.
 */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static final long SHOW_MILLIS = 1000;

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdVideoPlaybackListener videoListener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                displayListener = listener;
            }

            @Override
            public void setAdClickListener(AppLovinAdClickListener listener) {
            }

            @Override
            public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
                videoListener = listener;
            }

            @Override
            public void showAndRender(final AppLovinAd ad) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayListener != null)
                            displayListener.adDisplayed(ad);
                        if (videoListener != null)
                            videoListener.videoPlaybackBegan(ad);
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoListener != null)
                            videoListener.videoPlaybackEnded(ad, 100d, true);
                        if (displayListener != null)
                            displayListener.adHidden(ad);
                    }
                }, SHOW_MILLIS);
            }
        };
    }
}
