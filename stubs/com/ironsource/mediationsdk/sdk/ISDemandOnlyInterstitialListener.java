/*
 * Stand-in for the IronSource mediation SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a load answers with an ad, or with an error for an empty
 * placement; a shown ad fires opened, then rewarded (rewarded video) and closed.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyInterstitialListener {
    void onInterstitialAdReady(String placementId);

    void onInterstitialAdLoadFailed(String placementId, IronSourceError error);

    void onInterstitialAdOpened(String placementId);

    void onInterstitialAdClosed(String placementId);

    void onInterstitialAdShowFailed(String placementId, IronSourceError error);

    void onInterstitialAdClicked(String placementId);
}
