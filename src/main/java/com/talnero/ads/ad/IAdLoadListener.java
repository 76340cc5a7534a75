package com.talnero.ads.ad;

import com.talnero.ads.base.AdException;

/**
 * The game's load callbacks, always called on the main thread.
 */
public interface IAdLoadListener {
    void onAdLoaded(String unitId, AdWrapper adWrapper);

    /**
     * error.code tells which failure it was; AdException lists the codes.
     */
    void onAdError(String unitId, AdException error);
}
