/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * what the full-screen formats share. A loaded ad shows once; show() posts the format's callbacks.
 */
package com.facebook.ads;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    private L listener;
    private boolean loaded;
    private boolean shown;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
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
        StandInServe.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    reportShow(listener);
            }
        });
        return true;
    }

    /** The callbacks one show gives, in order. */
    abstract void reportShow(L listener);
}
