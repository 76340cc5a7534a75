/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): SDK start and
 * placement readiness. A start needs a game id (else the listener hears INVALID_ARGUMENT); once
 * started, every non-empty placement id is ready. The debug switch is taken and not kept.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class UnityAds {
    /** How a shown ad ended. The project shows no full-screen Unity ad, so no value is used. */
    public enum FinishState {
    }

    public enum UnityAdsError {
        INVALID_ARGUMENT
    }

    static volatile boolean initialized;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        if (activity == null || TextUtils.isEmpty(gameId)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id or activity missing");
                }
            });
            return;
        }
        // Set at once here; Unity Ads finishes starting in the background.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && !TextUtils.isEmpty(placementId);
    }

    public static void setDebugMode(boolean debugMode) {
    }
}
