/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * a full-screen interstitial. show() reports displayed, impression, then dismissed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInServe.load(this, placementId, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                shown = false;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A shown ad can't be shown again. */
    public boolean isAdInvalidated() {
        return shown;
    }

    public boolean show() {
        if (!loaded || shown)
            return false;
        shown = true;
        loaded = false;
        final InterstitialAd ad = this;
        StandInServe.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onInterstitialDisplayed(ad);
                listener.onLoggingImpression(ad);
                listener.onInterstitialDismissed(ad);
            }
        });
        return true;
    }
}
