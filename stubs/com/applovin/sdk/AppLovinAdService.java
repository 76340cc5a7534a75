/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. Loads answer on the main thread: an ad for the zone, or
 * error 204 (no fill) for an empty zone id.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    public static final int NO_FILL = 204;

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        load(zoneId, AppLovinAdSize.INTERSTITIAL, listener);
    }

    /**
     * Answers with no network request, unlike the real ad service.
     */
    public void load(final String zoneId, final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId))
                    listener.failedToReceiveAd(NO_FILL);
                else
                    listener.adReceived(new AppLovinAd(zoneId, size));
            }
        });
    }
}
