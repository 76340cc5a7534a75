package com.talnero.common.upload;

import com.flurry.android.FlurryAgent;
import com.talnero.common.appertizers.Logger;
import com.talnero.openapi.ShareItStats;

import java.util.HashMap;

/**
 * Forwards events to Flurry once ShareItStats has built FlurryAgent; before that (or without a
 * Flurry key) they are dropped.
 */
public class FlurryEventUtil {
    private static final String TAG = "Stats.Flurry";

    public static void onEventNoParam(String eventId) {
        // Events sent before the flag is set are dropped, not queued.
        if (!ShareItStats.hasInitFlurry.get()) {
            return;
        }
        // Logs the result logEvent returns.
        Logger.d(TAG, "#onEventNoParam " + eventId + " = " + FlurryAgent.logEvent(eventId));
    }

    public static void onEventWithParam(String eventId, HashMap<String, String> params) {
        if (!ShareItStats.hasInitFlurry.get()) {
            return;
        }
        Logger.d(TAG, "#onEventWithParam " + eventId + " = " + FlurryAgent.logEvent(eventId, params));
    }
}
