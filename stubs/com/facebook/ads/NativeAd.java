/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * a native ad.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        load(mediaCacheFlag == MediaCacheFlag.ALL);
    }
}
