package com.talnero.ads.ad;

import com.talnero.ads.base.AdException;

/**
 * The game's show callbacks, always called on the main thread; network is the ad network that
 * served the ad.
 */
public interface IAdShowListener {
    void onAdImpression(String unitId, String network);

    void onAdClicked(String unitId, String network);

    void onAdRewarded(String unitId, String network);

    void onAdClosed(String unitId, String network, boolean hasRewarded);

    /**
     * Unlike the other callbacks this one carries no network name, only the error.
     */
    void onAdShowFailed(String unitId, AdException error);
}
