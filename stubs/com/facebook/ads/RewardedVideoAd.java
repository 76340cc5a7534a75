/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * a rewarded video. show() reports impression, completed (the reward), then closed.
 */
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void reportShow(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
        // Completed and closed come at once here; the real video plays first.
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
