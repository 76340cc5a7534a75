/*
 * Stand-in for the AppLovin SDK (not the real SDK): the show both full-screen formats share. Nothing
 * is drawn: the ad is reported displayed and its video started at once, and SHOW_MILLIS later (main
 * looper time) the video ended, the reward (rewarded ads) and the ad hidden, as if the user watched
 * it to the end and closed it.
 */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

class FullScreenShow {
    static final long SHOW_MILLIS = 1000;

    /** reward, when given, runs between the video's end and the ad's hiding. */
    static void show(final AppLovinAd ad, final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdVideoPlaybackListener videoListener, final Runnable reward) {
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
                if (reward != null)
                    reward.run();
                if (displayListener != null)
                    displayListener.adHidden(ad);
            }
        }, SHOW_MILLIS);
    }
}
