/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** One process-wide listener; the callbacks go to whichever listener is set when they fire. */
public class MoPubRewardedVideos {
    static MoPubRewardedVideoListener listener;
    static final Set<String> loadedAdUnits = new HashSet<>();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    /** Answers on the main thread: a video for any ad unit id, NO_FILL for an empty one. */
    public static void loadRewardedVideo(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (TextUtils.isEmpty(adUnitId)) {
                    if (l != null)
                        l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                    return;
                }
                loadedAdUnits.add(adUnitId);
                if (l != null)
                    l.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loadedAdUnits.contains(adUnitId);
    }

    /** Plays a loaded video once: started, completed with its reward, closed. */
    public static void showRewardedVideo(final String adUnitId) {
        final boolean loaded = loadedAdUnits.remove(adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener l = listener;
                if (l == null)
                    return;
                if (!loaded) {
                    l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                l.onRewardedVideoStarted(adUnitId);
                // The reward here is always "reward" x1, while in MoPub its label and amount come
                // from the ad unit's setup.
                l.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success("reward", 1));
                l.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
