/*
 * Sends update download and install events through Stats.onEvent. Each event carries the caller's
 * type and the versionName of the last update answer, which is "" before UpdateConfig has loaded
 * or when the answer lacks the key.
 */
package sunit.update.stats;

import android.content.Context;

import com.talnero.analytics.Stats;

import java.util.HashMap;

import sunit.update.core.UpdateConfig;

/**
 * Stats of an update's download and install; type tells where the update came from.
 */
public class InstallStatsReporter {

    public static void reportDownloadStart(Context context, String type) {
        report(context, "UP_DownloadStart", type);
    }

    public static void reportDownloadCancel(Context context, String type) {
        report(context, "UP_DownloadCancel", type);
    }

    public static void reportDownloadFailed(Context context, String type) {
        report(context, "UP_DownloadFailed", type);
    }

    public static void reportInstallStart(Context context, String type) {
        report(context, "UP_InstallStart", type);
    }

    public static void reportInstallSuccess(Context context, String type) {
        report(context, "UP_InstallSuccess", type);
    }

    /**
     * Every report method goes through here. The version is read at call time, so events sent
     * after a newer update answer carry its name.
     */
    public static void report(Context context, String eventId, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("version", UpdateConfig.getString("versionName"));
        Stats.onEvent(context, eventId, params);
    }
}
