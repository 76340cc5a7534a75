/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * a rewarded video. show() reports impression, completed (the reward), then closed.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
        final RewardedVideoAd ad = this;
        StandInServe.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onLoggingImpression(ad);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
