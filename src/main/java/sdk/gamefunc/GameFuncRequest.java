/*
 * Posts a JSON description of the host app and device to the func-ball endpoint. It returns the
 * parsed body only when both the HTTP status and the body's "code" are 200. Each exit reports a
 * result and elapsed time through PullStatsReporter: "1000" body build failed, "1001" no response,
 * "1002_" plus the status, "1003" blank body, "1004" unparsable body, otherwise the body's own
 * code. It blocks for network calls and retry pauses; ServerDataTask calls it from a TaskHelper
 * task.
 */
package sdk.gamefunc;

import stats.report.AppUtils;
import stats.report.PullStatsReporter;
import shareit.ad.loader.AdAppInfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.utils.DeviceHelper;
import com.talnero.data.GameSettings;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFuncRequest {
    /**
     * Static, so once switched to the dev host it stays switched for the rest of the process.
     */
    public static String apiUrl = "https://api.funcball.example/game/sdkGameFuncBall";

    public JSONObject fetchGameInfo(Context context) {
        long startTime = SystemClock.elapsedRealtime();

        Settings settings = new Settings(context, "3b4659df5e461c5e625a2c19a9797afc");
        // "dev" selects the dev host. Any other value, including the default "release", keeps the
        // current URL.
        String h = settings.get("h", "release");
        if ("dev".equalsIgnoreCase(h)) {
            apiUrl = "https://api-dev.funcball.example/game/sdkGameFuncBall";
        }

        String url = apiUrl;
        String packageName = context.getPackageName();

        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("appId", AdAppInfo.getAppId(context));
            jsonRequestBody.put("pkgName", context.getPackageName());

            String selfPackageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            int versionCode = 0;
            try {
                // Stays 0 when the package lookup fails.
                versionCode = pm.getPackageInfo(selfPackageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            jsonRequestBody.put("versionCode", String.valueOf(versionCode));
            jsonRequestBody.put("sdkVersionCode", String.valueOf(131));

            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            jsonRequestBody.put("lang", language);
            jsonRequestBody.put("beylaId", BeylaIdHelper.getBeylaId());
            jsonRequestBody.put("deviceId", DeviceHelper.getOrCreateDeviceId(context));
            jsonRequestBody.put("userId", GameSettings.getUserId());

            // hasShareit is true only for a version code above 0.
            int shareitVersionCode = AppUtils.getVersionCode(context, "com.lenovo.anyshare.gps");
            jsonRequestBody.put("hasShareit", shareitVersionCode > 0);
            jsonRequestBody.put("shareit_vc", shareitVersionCode);
        } catch (JSONException e) {
            // A failed put nulls the whole body, which leads to result "1000".
            jsonRequestBody = null;
        }


        Logger.i("AT.Request", "host: " + url + "\nRequestBody : " + (jsonRequestBody == null ? "" : jsonRequestBody.toString()));

        if (jsonRequestBody == null) {
            Logger.d("AT.Request", packageName + "#request createCloudReqBody failed");
            PullStatsReporter.collectPullResult(context, "1000", SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        // Up to three attempts, with a random pause of up to 10 s after each failure
        UrlResponse urlResponse = null;
        String postData = jsonRequestBody.toString();
        // Only an IOException triggers another attempt. Any response, whatever its status, ends
        // the loop. The pause also follows the third failure before the method gives up.
        for (int i = 0; i < 3; i++) {
            try {
                byte[] postDataBytes = postData.getBytes("utf-8");
                urlResponse = HttpUtils.postJSON(url, postDataBytes, 30 * 1000, 30 * 1000);
                break;
            } catch (IOException e) {
                final String SLEEP_LOG_TAG = "doRetryPost()";
                int retryCount = i + 1;
                Logger.e("AT.Request", SLEEP_LOG_TAG + ": URL: " + url + ", Retry count:" + retryCount + " and exception:" + e.toString());
                try {
                    // Each pause is 0 to 9999 ms, from a Random seeded with the current time.
                    int sleepTime = (new Random(System.currentTimeMillis())).nextInt(10 * 1000);
                    Thread.sleep(sleepTime);
                } catch (Exception ex) {
                }
            }
        }

        if (urlResponse == null) {
            Logger.d("AT.Request", "#request getUrlResponse failed");
            PullStatsReporter.collectPullResult(context, "1001", SystemClock.elapsedRealtime() - startTime);
            return null;
        }

        // Includes every attempt and pause, not only the successful call.
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        if (urlResponse.getStatusCode() != 200) {
            Logger.d("AT.Request", "#getGameInfo failed and status code = " + urlResponse.getStatusCode());
            PullStatsReporter.collectPullResult(context, "1002_" + urlResponse.getStatusCode(), usedTime);
            return null;
        }

        String result = urlResponse.getContent();
        if (NetUtils.isBlank(result)) {
            Logger.d("AT.Request", "#getGameInfo The json is empty.");
            PullStatsReporter.collectPullResult(context, "1003", usedTime);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            Logger.d("AT.Request", "#getGameInfo Get success and result = " + code);
            // A body with code 200 is returned. {"code":500} is reported as "500" and yields null,
            // and a missing code reads as 0 and is reported as "0".
            if (code == 200) {
                Logger.i("AT.Request", "jsonObject = " + jsonObject);
                PullStatsReporter.collectPullResult(context, "200", usedTime);
                return jsonObject;
            }
            PullStatsReporter.collectPullResult(context, String.valueOf(code), usedTime);
        } catch (Exception e) {
            Logger.d("AT.Request", "Exception = " + e);
            PullStatsReporter.collectPullResult(context, "1004", usedTime);
            return null;
        }
        return null;
    }
}
