/*
 * Reads fallback config values from the "cloud_config" settings store by drilling through three
 * levels of JSON. The "game_ad" entry is parsed as an object, its "common_config" text is parsed
 * again, and that object's "upload_event_config" text is parsed a third time. The typed getters
 * then look keys up in this innermost object. The whole chain is reread and reparsed on every
 * getter call. A missing context, a missing entry or any parse failure makes the getter return the
 * caller's default.
 */
package com.talnero.ccf;

import android.text.TextUtils;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigSpare {

    private Settings mSettings;

    private static final String SHARED_NAME = "cloud_config";
    private static CloudConfigSpare mInstance = null;

    private CloudConfigSpare() {

    }

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static CloudConfigSpare getInstance() {
        if (mInstance == null) {
            synchronized (CloudConfigSpare.class) {
                if (mInstance == null) {
                    mInstance = new CloudConfigSpare();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null while ObjectStore has no context, without remembering that result, so a later
     * call can still build and cache the Settings once a context exists.
     */
    private synchronized Settings getSettings() {
        if (ObjectStore.getContext() == null) {
            return null;
        }
        if (mSettings == null) {
            mSettings = new Settings(ObjectStore.getContext(), SHARED_NAME);
        }
        return mSettings;
    }

    public String getCommonConfig() {
        Settings settings = getSettings();

        if (settings == null) {
            return "";
        }

        String commonConfig = "common_config";
        String gameAdConfig = "game_ad";
        // A missing entry yields "", which the JSONObject constructor rejects, so this path ends
        // in the catch and returns "".
        String value = settings.get(gameAdConfig, "");

        try {
            JSONObject jsonObject = new JSONObject(value);
            // optString gives "" when "common_config" is absent, which callers treat the same as
            // no config.
            return jsonObject.optString(commonConfig);
        } catch (JSONException e) {
            return "";
        }
    }

    private JSONObject getCommonConfigObject() {
        JSONObject jsonObject = null;
        String commonConfig = getCommonConfig();
        if (TextUtils.isEmpty(commonConfig)) {
            return null;
        }

        try {
            jsonObject = new JSONObject(commonConfig);
        } catch (JSONException e) {
            return null;
        }

        return jsonObject;
    }

    private JSONObject getUploadPolicyConfigObject() {
        JSONObject jsonObject = getCommonConfigObject();

        // Beyond the has check, optString also returns the text form of a nested object, so
        // "upload_event_config" may be stored either as a JSON string or as an object.
        if (jsonObject == null || !jsonObject.has("upload_event_config")) {
            return null;
        }

        JSONObject result = null;

        try {
            String uploadEventConfig = jsonObject.optString("upload_event_config");
            result = new JSONObject(uploadEventConfig);
        } catch (JSONException e) {
            return null;
        }

        return result;
    }

    public int getIntConfig(String key, int defaultValue) {
        JSONObject object = getUploadPolicyConfigObject();
        if (object == null) {
            return defaultValue;
        }
        // optInt also converts numeric strings, so "5" and 5 both give 5, while a non-numeric
        // value falls back to defaultValue.
        return object.optInt(key, defaultValue);
    }

    public String getStringConfig(String key, String defaultValue) {
        JSONObject object = getUploadPolicyConfigObject();
        if (object == null) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue) {
        JSONObject object = getUploadPolicyConfigObject();
        if (object == null) {
            return defaultValue;
        }
        return object.optBoolean(key, defaultValue);
    }

    public long getLongConfig(String key, long defaultValue) {
        JSONObject object = getUploadPolicyConfigObject();
        if (object == null) {
            return defaultValue;
        }
        return object.optLong(key, defaultValue);
    }
}
