/*
 * Stand-in for the AdColony SDK: only the members this project calls, written from its callers. No
 * ad service is contacted: a request is filled for a zone id given to configure() and not filled
 * for any other (or an empty) zone; a shown ad fires opened, then the reward (when a reward
 * listener was set before the show) and closed. Options and consent are taken and not kept.
 */
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdColony {
    static Application application;
    static final Set<String> zoneIds = new LinkedHashSet<>();
    static AdColonyRewardListener rewardListener;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Records the app and the zones it may request; false without an application or app id. */
    public static boolean configure(Application app, AdColonyAppOptions options, String id, String... zones) {
        if (app == null || TextUtils.isEmpty(id))
            return false;
        application = app;
        if (zones != null) {
            for (String zone : zones) {
                if (!TextUtils.isEmpty(zone))
                    zoneIds.add(zone.trim());
            }
        }
        return true;
    }

    static boolean isZoneConfigured(String zoneId) {
        return application != null && !TextUtils.isEmpty(zoneId) && zoneIds.contains(zoneId);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (listener == null)
            return false;
        post(new Runnable() {
            @Override
            public void run() {
                if (isZoneConfigured(zoneId))
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                else
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static boolean requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        if (listener == null)
            return false;
        post(new Runnable() {
            @Override
            public void run() {
                if (isZoneConfigured(zoneId))
                    listener.onRequestFilled(new AdColonyAdView(application, zoneId, listener));
                else
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    /** The listener is used by the next shown ad only. */
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        // Here one show uses the listener and clears it, while the AdColony SDK keeps a listener
        // set this way for later rewards.
        rewardListener = listener;
        return true;
    }

    static AdColonyRewardListener takeRewardListener() {
        AdColonyRewardListener l = rewardListener;
        rewardListener = null;
        return l;
    }
}
