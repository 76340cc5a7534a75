/*
 * Holds one AdResult so it can be passed to the showAd overloads that take an already-loaded ad.
 */
package com.talnero.ads.ad;

import shareit.ad.config.AdResult;

public class AdWrapper {
    public AdResult adWrapper;

    public AdWrapper(AdResult adResult) {
        this.adWrapper = adResult;
    }

    public AdResult getAdWrapper() {
        return adWrapper;
    }
}
