package sunit.update.core;

import android.content.Context;

import org.json.JSONObject;

import shareit.ad.loader.AdAppInfo;

/**
 * The last answer of the update server (its "data"): versionCode, versionName, gameName,
 * forceUpdate, apkSize, downloadUrl. Empty when the server has nothing newer; null before the
 * first answer.
 */
public class UpdateConfig {
    public static volatile JSONObject config;

    public static void load(JSONObject data) {
        // A null answer is stored as an empty object, so isLoaded turns true and the getters
        // return their defaults.
        config = data == null ? new JSONObject() : data;
    }

    public static boolean isLoaded() {
        return config != null;
    }

    public static String getString(String key) {
        // Read once into a local, so a concurrent load cannot swap the object between the null
        // check and the read.
        JSONObject data = config;
        return data == null ? "" : data.optString(key);
    }

    public static long getNumber(String key) {
        JSONObject data = config;
        return data == null ? 0 : data.optLong(key);
    }

    public static boolean isForceUpdate() {
        JSONObject data = config;
        return data != null && data.optBoolean("forceUpdate");
    }

    /**
     * A newer version is known: the server's version code is above the installed one.
     */
    public static boolean hasNewVersion(Context context) {
        // Before any answer, or with no versionCode, the server side reads as 0.
        return getNumber("versionCode") > AdAppInfo.getAppVersionCode(context);
    }
}
