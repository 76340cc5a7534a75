/*
 * Stand-in for the IronSource mediation SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a load answers with an ad, or with an error for an empty
 * placement; a shown ad fires opened, then rewarded (rewarded video) and closed.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyRewardedVideoListener {
    void onRewardedVideoAdLoadSuccess(String placementId);

    void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error);

    void onRewardedVideoAdOpened(String placementId);

    void onRewardedVideoAdClosed(String placementId);

    void onRewardedVideoAdShowFailed(String placementId, IronSourceError error);

    void onRewardedVideoAdClicked(String placementId);

    void onRewardedVideoAdRewarded(String placementId);
}
