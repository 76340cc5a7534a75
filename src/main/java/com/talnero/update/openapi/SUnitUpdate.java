package com.talnero.update.openapi;

import android.app.Activity;
import android.content.Context;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;

import org.json.JSONObject;

import java.io.IOException;

import shareit.ad.loader.AdAppInfo;
import sunit.update.core.UpdateConfig;
import sunit.update.core.UpdateDialog;
import sunit.update.download.DownloadManager2;

/**
 * The update module's API for the game: ask the update server whether a newer version is out, and
 * download and install it.
 * Result codes: 1001 no update, 1002 downloaded and handed to the installer, 1006 failed (reason),
 * 1007 download cancelled, 1008 update dialog dismissed.
 */
public class SUnitUpdate {
    public static final String TAG = "Update.SUnitUpdate";
    /**
     * Public and not final, so it can be pointed elsewhere before a check.
     */
    public static String apiUrl = "https://api.update.example/game/update/check";

    /**
     * Volatile so that the background task's reset is seen by later calls on other threads.
     */
    public static volatile boolean checking;

    public interface UpdateResultListener {
        void onResult(int resultCode, String message);
    }

    /**
     * Whether a newer version is known. Answers from the last check of the update server; while
     * there is none, a check starts in the background and the answer is false.
     */
    public static boolean needUpdate(Context context) {
        // While a check is already running, no second one starts and the answer comes from
        // UpdateConfig as it stands.
        if (!UpdateConfig.isLoaded() && !checking) {
            // The application context keeps the background task from holding an activity.
            final Context appContext = context.getApplicationContext();
            checking = true;
            TaskHelper.exec(new TaskHelper.Task() {
                @Override
                public void execute() throws Exception {
                    checkUpdate(appContext);
                }

                @Override
                public void callback(Exception e) {
                    // Cleared with or without an exception, so a failed check lets a later call
                    // start a new one.
                    checking = false;
                }
            });
            return false;
        }
        return UpdateConfig.hasNewVersion(context);
    }

    /**
     * Asks the update server; with a newer version shows the update dialog on the host activity and
     * downloads it, else the listener gets 1001.
     */
    public static void manualUpdate(final Context context, final UpdateResultListener listener) {
        // Always asks the server again, whatever isLoaded or checking say.
        final Context appContext = context.getApplicationContext();
        TaskHelper.exec(new TaskHelper.Task() {
            @Override
            public void execute() throws Exception {
                checkUpdate(appContext);
            }

            @Override
            public void callback(Exception e) {
                if (e != null) {
                    // Covers network errors, a non-200 HTTP status, a blank body and a server code
                    // other than 200.
                    onResult(listener, 1006, "#check update failed: " + e.getMessage());
                    return;
                }
                if (!UpdateConfig.hasNewVersion(appContext)) {
                    onResult(listener, 1001, "#no need to update!");
                    return;
                }
                // Prefers the host activity last resumed and falls back to the context passed in
                // when that is an activity. With neither, no dialog is shown.
                Activity activity = getHostActivity();
                if (activity == null && context instanceof Activity) {
                    activity = (Activity) context;
                }
                if (activity != null) {
                    UpdateDialog.getInstance().show(activity);
                }
                // Starts whether or not a dialog was shown.
                DownloadManager2.getInstance().start(appContext, listener);
            }
        });
    }

    /**
     * Posts the installed version to the update server and keeps its answer in UpdateConfig.
     */
    public static void checkUpdate(Context context) throws Exception {
        JSONObject body = new JSONObject();
        body.put("pkgName", context.getPackageName());
        body.put("versionCode", AdAppInfo.getAppVersionCode(context));
        Logger.d(TAG, "#checkUpdate " + apiUrl + " body = " + body);
        // Connect and read timeouts are 30 * 1000 = 30000 ms each.
        UrlResponse response = HttpUtils.postJSON(apiUrl, body.toString().getBytes("utf-8"), 30 * 1000, 30 * 1000);
        // A blank body counts as failure before any JSON parsing.
        if (response.getStatusCode() != 200 || NetUtils.isBlank(response.getContent())) {
            throw new IOException("status code = " + response.getStatusCode());
        }
        JSONObject result = new JSONObject(response.getContent());
        // The code in the body must be 200 as well. A missing code reads as 0 and fails.
        if (result.optInt("code") != 200) {
            throw new IOException("code = " + result.optInt("code"));
        }
        // Null when "data" is missing or not an object; it is passed on as it is.
        UpdateConfig.load(result.optJSONObject("data"));
        Logger.d(TAG, "#checkUpdate data = " + UpdateConfig.config);
    }

    public static Activity getHostActivity() {
        return UpdateZygoteProvider.getHostActivity();
    }

    public static void onResult(UpdateResultListener listener, int resultCode, String message) {
        Logger.d(TAG, "#onResult " + resultCode + " " + message);
        // A null listener is allowed; the result is still logged.
        if (listener != null) {
            listener.onResult(resultCode, message);
        }
    }
}
