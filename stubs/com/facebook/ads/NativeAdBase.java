/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * the common part of the native formats. Nothing in the project renders a native ad, so a fill
 * carries no content.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    private final String placementId;
    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    void load(final boolean downloadMedia) {
        final NativeAdBase ad = this;
        StandInServe.load(this, placementId, listener, new Runnable() {
            @Override
            public void run() {
                if (downloadMedia && listener != null)
                    listener.onMediaDownloaded(ad);
            }
        });
    }
}
