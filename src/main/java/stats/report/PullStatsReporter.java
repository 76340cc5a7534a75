/*
 * Sends a "CFG_PullResult" analytics event for each fetch outcome. The event carries common app
 * fields, the network type and a bucketed duration. formatItems turns an item list into a JSON
 * array of funcType values.
 */
package stats.report;

import app.assistant.item.AssistiveItem;
import shareit.ad.loader.AdAppInfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class PullStatsReporter {

    public static long lastExpandTime = 0;
    public static String sessionId = "";

    /**
     * Bucket bounds in seconds, passed to StatsUtils.getTimeScope.
     */
    public static final float[] durationScopes = new float[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 30, 50
    };

    public static void collectPullResult(Context context, String code, long usedTime) {
        try {
            // Durations below 0 or above 120000 ms are reported as "-1" instead of a bucket.
            if (usedTime < 0 || usedTime > 120 * 1000) {
                usedTime = -1;
            }
            HashMap<String, String> params = getCommonParams(context);
            params.put("result", code);
            params.put("m", "at");
            params.put("network", StatsUtils.getNetwork(NetUtils.checkConnected(context)));
            // Converts milliseconds to seconds before bucketing; for example, 2500 ms is passed as
            // 2.5.
            params.put("duration", usedTime == -1 ? "-1" : StatsUtils.getTimeScope(usedTime * 1.0f / 1000, durationScopes));

            Logger.d("SA.Stats", "#collectPullResult: " + params.toString());
            AppUtils.reportEvent(context, "CFG_PullResult", params);
        } catch (Exception e) {
            Logger.e("SA.Stats", "#collectPullResult: e" + e);
        }
    }

    public static HashMap<String, String> getCommonParams(Context context) {
        // LinkedHashMap keeps insertion order, so logged params start with appId, pkgName,
        // versionName and sdkVersionName.
        HashMap<String, String> map = new LinkedHashMap<>();

        map.put("appId", AdAppInfo.getAppId(context));
        map.put("pkgName", context.getPackageName());

        // Stays "unknown" when the package lookup fails.
        String versionName = "unknown";
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        map.put("versionName", versionName);
        map.put("sdkVersionName", "1.3.1.1");

        return map;
    }

    public static String formatItems(List<AssistiveItem> items) {
        JSONArray result = new JSONArray();
        // A null or empty list gives "[]".
        if (items != null && items.size() > 0) {
            for (AssistiveItem item : items) {
                result.put(item.funcType);
            }
        }
        return result.toString();
    }

}
