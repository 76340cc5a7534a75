/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * what every stand-in ad format shares. A load answers on the main thread, as the SDK's callbacks
 * do: an ad for any placement id, an error for an empty one.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

class StandInServe {
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers a load of placementId for ad through listener; onFilled runs before onAdLoaded. */
    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable onFilled) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null)
                        listener.onError(ad, new AdError(AdError.INTERNAL_ERROR_CODE, "placement id is empty"));
                    return;
                }
                onFilled.run();
                if (listener != null)
                    listener.onAdLoaded(ad);
            }
        });
    }
}
