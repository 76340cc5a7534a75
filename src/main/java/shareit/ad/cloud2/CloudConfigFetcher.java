/*
 * Fetches the ad configuration from a remote server. fetchConfigs builds a request map through
 * buildRequestBody, which gathers app, device, locale and location fields into a JSON object and
 * encodes it, posts it with postWithRetry, then checks the HTTP status and the ret_code in the
 * returned JSON. Each exit reports a result code and the elapsed time to CloudConfigStats, and
 * only a ret_code of 10000 yields a non-null JSONObject. The static fields useDevServer,
 * localConfigJson and cloudUrl are shared by all instances and change which endpoint is used and
 * what content is parsed.
 */
package shareit.ad.cloud2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.beyla.util.DecorativePacket;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.loader.AdAppInfo;
import shareit.ad.location.LocationProvider;
import shareit.ad.stats.CloudConfigStats;
import shareit.ad.telephony.SimInfo;
import shareit.ad.telephony.StationInfo;

public class CloudConfigFetcher {
    public static String TAG = "Cloud.Request";
    /**
     * When true, getCloudUrl returns the development endpoint instead of cloudUrl.
     */
    public static boolean useDevServer;
    // When set, used instead of the server response content
    public static String localConfigJson = "";
    // the ad config server the release build posts to
    public static String cloudUrl = "https://msdk.adconfig.example/omc";

    /**
     * Returns a map with the single key param holding the encoded JSON, or null when any lookup or
     * the encoding throws or the encoding yields an empty string. An empty appIdOverride falls
     * back to the app id read from the context.
     */
    public static Map<String, String> buildRequestBody(Context sContext, String appIdOverride) {
        String encodedParams = null;
        try {
            JSONObject reqBody = new JSONObject();
            Resources resources = sContext.getResources();
            reqBody.put("app_pkg", AdAppInfo.getPackageName(sContext));
            reqBody.put("app_id", TextUtils.isEmpty(appIdOverride) ? AdAppInfo.getAppId(sContext) : appIdOverride);
            reqBody.put("app_ver", AdAppInfo.getAppVersionCode(sContext));
            reqBody.put("sdk_ver", AdAppInfo.getSdkVersionName());
            reqBody.put("sdk_ver_c", AdAppInfo.getSdkVersionCode());
            reqBody.put("release_channel", AdAppInfo.getChannel());
            reqBody.put("uid", AdAppInfo.getUserId());
            reqBody.put("config_version", CloudConfig.getConfigVersion());
            // getGeoInfo throws if the location pair holds a string that is not a number, which
            // lands in the catch below and makes this method return null.
            reqBody.put("geo", getGeoInfo());
            reqBody.put("device_id", DeviceHelper.getOrCreateDeviceId(sContext));
            reqBody.put("beyla_id", BeylaIdHelper.getBeylaId());
            reqBody.put("android_id", DeviceHelper.getAndroidID(sContext));
            reqBody.put("gaid", DeviceHelper.getGAID(sContext));
            reqBody.put("sim_country", SimInfo.getSimCountry());
            reqBody.put("os_type", "android");
            reqBody.put("os_version", Build.VERSION.SDK_INT);
            reqBody.put("screen_width", resources.getDisplayMetrics().widthPixels);
            reqBody.put("screen_height", resources.getDisplayMetrics().heightPixels);
            reqBody.put("brand", Build.BRAND);
            reqBody.put("manufacturer", Build.MANUFACTURER);
            reqBody.put("device_model", Build.MODEL);
            reqBody.put("country", resources.getConfiguration().locale.getCountry());
            // The false argument picks the standard-time name even during daylight saving, and 0
            // is TimeZone.SHORT, giving the short English name.
            reqBody.put("timezone", TimeZone.getDefault().getDisplayName(false, 0, Locale.ENGLISH));
            reqBody.put("lang", resources.getConfiguration().locale.getLanguage());
            reqBody.put("dpi", resources.getDisplayMetrics().densityDpi);
            reqBody.put("sim_count", DeviceHelper.supportSimCount(sContext));
            reqBody.put("sim_active_cnt", DeviceHelper.activeSimCount(sContext));
            // Wall-clock milliseconds at build time, so each call yields a different encoded body.
            reqBody.put("ts", System.currentTimeMillis());
            Logger.d(TAG, "createCloudReqBody postParams = " + reqBody.toString());
            encodedParams = DecorativePacket.encodePacketBase64(reqBody.toString());
        } catch (Exception e) {
            Logger.d(TAG, "error = " + e);
        }
        if (TextUtils.isEmpty(encodedParams)) {
            return null;
        }
        // Since doPost writes only the values, the posted body is exactly the encoded string.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("param", encodedParams);
        Logger.d(TAG, "createCloudReqBody encoded postParams = " + hashMap.toString());
        return hashMap;
    }

    /**
     * Returns the parsed config only when the status is 200 and ret_code is 10000, otherwise null;
     * every path reports one result code with the time elapsed since entry.
     */
    public JSONObject fetchConfigs(Context sContext, String source) {
        UrlResponse response;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String cloudUrl = getCloudUrl();
        String appId = AdAppInfo.getAppId(sContext);
        Map<String, String> requestParams = createRequestParams(sContext);
        // Code 1000 means the request body could not be built; no network call is made.
        if (requestParams == null) {
            Logger.d(TAG, appId + "#request createCloudReqBody failed");
            CloudConfigStats.reportPullResult(sContext, "1000", source, SystemClock.elapsedRealtime() - elapsedRealtime);
            return null;
        }
        response = postWithRetry(cloudUrl, requestParams);
        Logger.d(TAG, appId + "#getConfigsFromCloud response = " + response);
        // Null here means all three tries failed with IOException or the retry wait was
        // interrupted; reported as 1001.
        if (response == null) {
            Logger.d(TAG, "#request getUrlResponse failed");
            CloudConfigStats.reportPullResult(sContext, "1001", source, SystemClock.elapsedRealtime() - elapsedRealtime);
            return null;
        }
        // Measured at response receipt; the 1002, 1003 and 1004 reports use this value, while
        // ret_code results remeasure after parsing.
        long duration = SystemClock.elapsedRealtime() - elapsedRealtime;
        if (response.getStatusCode() == 200) {
            String content;
            // localConfigJson overrides the body only on this 200 path, so the server is still
            // contacted and must answer 200 before the local JSON is used.
            if (TextUtils.isEmpty(localConfigJson)) {
                content = response.getContent();
            } else {
                content = localConfigJson;
            }
            if (!TextUtils.isEmpty(localConfigJson)) {
                Logger.w(TAG, appId + "#getConfigsFromCloud from local.");
            }
            // Content that NetUtils.isBlank rejects is reported as 1003 without parsing.
            if (NetUtils.isBlank(content)) {
                Logger.d(TAG, appId + "#getConfigsFromCloud The json is empty.");
                CloudConfigStats.reportPullResult(sContext, "1003", source, duration);
                return null;
            }
            try {
                JSONObject configJson = new JSONObject(content);
                // optInt gives 0 when ret_code is missing or not numeric, which falls through to
                // the 10003 report.
                int retCode = configJson.optInt("ret_code");
                duration = SystemClock.elapsedRealtime() - elapsedRealtime;
                Logger.d(TAG, appId + "#getConfigsFromCloud Get configs success and result = " + retCode);
                if (retCode == 10000) {
                    CloudConfigStats.reportPullResult(sContext, "10000", source, duration);
                    return configJson;
                } else if (retCode == 10001) {
                    CloudConfigStats.reportPullResult(sContext, "10001", source, duration);
                    return null;
                } else if (retCode == 10002) {
                    CloudConfigStats.reportPullResult(sContext, "10002", source, duration);
                    return null;
                } else {
                    // Every ret_code other than the three listed, such as 0 or 10005, is reported
                    // as 10003.
                    CloudConfigStats.reportPullResult(sContext, "10003", source, duration);
                    return null;
                }
            } catch (Exception e) {
                Logger.d(TAG, "Exception = " + e);
                CloudConfigStats.reportPullResult(sContext, "1004", source, duration);
                return null;
            }
        }
        Logger.d(TAG, appId + "#getConfigsFromCloud Get configs failed and status code = " + response.getStatusCode());
        // The status is appended, so a 503 reply is reported as 1002_503.
        CloudConfigStats.reportPullResult(sContext, "1002_" + response.getStatusCode(), source, duration);
        return null;
    }

    /**
     * Puts lat and lon only when a location is available, plus the station value in every case;
     * the pair's elements are cast to String and parsed as floats.
     */
    public static JSONObject getGeoInfo() throws JSONException {
        JSONObject geo = new JSONObject();
        Pair location = LocationProvider.getInstance().getLocation();
        if (location != null) {
            geo.put("lat", Float.valueOf((String) location.first));
            geo.put("lon", Float.valueOf((String) location.second));
        }
        geo.put("station", StationInfo.getStation());
        return geo;
    }

    /**
     * Tries at most three times and retries only on IOException; any completed response, including
     * non-200, is returned at once. Returns null after the third failure, or at once when the
     * wait between tries is interrupted.
     */
    public final UrlResponse postWithRetry(String url, Map<String, String> params) {
        // i counts failed attempts; after the third failure the loop still sleeps once more before
        // exiting with null.
        int i = 0;
        while (i < 3) {
            try {
                // Each attempt uses 30000 ms connect and read timeouts.
                return HttpUtils.post(url, params, 30000, 30000);
            } catch (IOException e) {
                i++;
                Logger.e(TAG, "doRetryPost(): URL: " + url + ", Retry count:" + i + " and exception:" + e.toString());
                try {
                    // Waits a random 0 to 9999 ms before the next attempt, using a fresh Random
                    // seeded with the current time on every failure.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(10000));
                } catch (InterruptedException e2) {
                    // Restores the interrupt flag so callers can still see the interruption after
                    // null is returned.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Always passes an empty override, so the app id comes from the context.
     */
    public final Map<String, String> createRequestParams(Context sContext) {
        return buildRequestBody(sContext, "");
    }

    /**
     * Reads the shared static fields at call time, so changes made between fetches take effect on
     * the next fetchConfigs.
     */
    public final String getCloudUrl() {
        if (useDevServer) {
            return "http://msdk-dev.adconfig.example/omc";
        }
        return cloudUrl;
    }
}
