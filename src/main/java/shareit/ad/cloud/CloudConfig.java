/*
 * Reads the ad settings stored under the "game_ad" key by CloudManager and answers lookups against
 * them: a "common_config" object for plain key/value settings, and a "layer_config" array of
 * per-position entries keyed by "pos_id". Every read reparses the stored JSON, so results follow
 * the latest saved config with no caching in between. When the stored value is the empty object
 * "{}", layer lookups fall back to defaultLayerJson, which loadDefaultLayer fills from a bundled
 * asset while no stored config exists. Parse failures are printed or logged and become empty
 * strings, false, empty maps or the caller's default.
 */
package shareit.ad.cloud;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.loader.FeedStringUtils;

public class CloudConfig {
    /**
     * 本地配置的默认数据，作为没有成功拉取线上数据时的补充，当线上
     * 变成可用的数据时，该数据将来不再使用
     */
    public static String defaultLayerJson = "";

    /**
     * Loads the bundled default layer on the calling thread; it reads an asset, which is why
     * initAsync moves it off the main thread.
     */
    public static void init(Context context) {
        loadDefaultLayer(context);
    }

    /**
     * 是否配置了该广告位，包括通用配置和层级配置
     *
     * @param posId 广告位
     */
    public static boolean hasPosConfig(Context context, String posId) {
        // Two checks run in turn. First, common_config must map posId to a non-empty value; a
        // nested object or a number counts, since optString gives its text form. Then some layer
        // entry must have a pos_id exactly equal to posId. A malformed common config is printed
        // and the layer check still runs. The context is not used.
        String commonConfig = getCommonConfig();
        String layerConfig = getLayerConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                if (!TextUtils.isEmpty(new JSONObject(commonConfig).optString(posId))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(layerConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an entry is not an object, which ends the scan and
                    // falls through to false.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // 当前是否包含该广告位
                    if (TextUtils.equals(posId, jsonObject.optString("pos_id"))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断 posId 是否包含层级配置中的某个广告位
     *
     * @param context 上下文
     * @param posId   广告位
     */
    public static boolean matchesLayerPosId(Context context, String posId) {
        // Entries are scanned in array order and the first match returns true; a layer config that
        // is empty or fails to parse gives false.
        String layerConfig = getLayerConfig();
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(layerConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // This is a substring match: posId "home_feed_2" matches an entry whose pos_id
                    // is "home_feed". An empty pos_id matches every posId; an entry without one is
                    // skipped.
                    if (!jsonObject.isNull("pos_id") && posId.contains(jsonObject.opt("pos_id").toString())) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static Map<String, List<String>> getPosIdsByAdType() {
        // Groups layer entries by ad_type and keeps pos_ids in array order, duplicates included;
        // entries missing either field are skipped. An empty layer config makes new JSONArray
        // throw, so the result is an empty map. A parse error partway through keeps the groups
        // built so far. Example: {pos_id:a, ad_type:banner} and {pos_id:b, ad_type:banner} give
        // banner -> [a, b].
        Map<String, List<String>> map = new ConcurrentHashMap<>();
        try {
            String layerConfig = getLayerConfig();
            JSONArray jsonArray = new JSONArray(layerConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String posId = jsonObject.optString("pos_id");
                String adType = jsonObject.optString("ad_type");
                if (!TextUtils.isEmpty(posId) && !TextUtils.isEmpty(adType)) {
                    List<String> list = map.get(adType);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(posId);
                    map.put(adType, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取拉取 config 间隔（秒）
     */
    public static long getUpdateInterval() {
        // Seconds between config fetches, read from update_interval in the stored config. A config
        // that parses but lacks the key yields 0 from optLong; only a parse failure yields the
        // 1800 s fallback. Before CloudManager is initialized the stored value reads as "{}", so
        // the result is 0.
        long updateInterval = 0;
        try {
            updateInterval = new JSONObject(CloudConfig.getGameAdConfig("{}")).optLong("update_interval");
        } catch (JSONException e) {
            updateInterval = 30 * 60; // 30 分钟
            e.printStackTrace();
            return updateInterval;
        }
        return updateInterval;
    }

    public static boolean hasGameAdConfig() {
        // False when nothing is stored, when CloudManager is not initialized (getValue then gives
        // ""), or when the stored text is exactly "{}". Any other text counts as present, even
        // text that is not valid JSON.
        String value = CloudManager.getInstance().getValue("game_ad");
        return !TextUtils.isEmpty(value) && !TextUtils.equals(value, "{}");
    }

    public static boolean isDefaultLayerOnly() {
        // True exactly when getLayerConfig serves defaultLayerJson: no real stored config is
        // readable, but a bundled default was loaded.
        return TextUtils.equals(getGameAdConfig("{}"), "{}") && !TextUtils.isEmpty(defaultLayerJson);
    }

    public static String getString(Context context, String key) {
        return getStringWithDefault(context, key, "");
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        // A missing key, or an absent or unparsable common config, gives defaultValue; a
        // non-string value comes back as its text form. The context is not used.
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                return new JSONObject(commonConfig).optString(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                // optLong gives defaultValue when the key is missing or its value cannot be read
                // as a number.
                return new JSONObject(commonConfig).optLong(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String findLayerConfig(String portalKey) {
        // Returns the JSON text of the first layer entry whose pos_id is a substring of portalKey,
        // so an earlier entry shadows later ones that also match. For portalKey "home_feed_2", an
        // entry "home" listed before "home_feed" wins. No match or a parse error gives "".
        String layerConfig = getLayerConfig();
        if (!TextUtils.isEmpty(layerConfig)) {
            try {
                JSONArray jsonArray = new JSONArray(layerConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // 当前是否包含该广告位
                    if (!jsonObject.isNull("pos_id") && portalKey.contains(jsonObject.opt("pos_id").toString())) {
                        return jsonObject.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String commonConfig = getCommonConfig();
        if (!TextUtils.isEmpty(commonConfig)) {
            try {
                return new JSONObject(commonConfig).optBoolean(key, defaultValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // On a parse failure, or with no common config, this returns defaultValue.
        return defaultValue;
    }

    public static String getConfigVersion() {
        try {
            // Gives an empty string when config_version is absent or the stored config does not
            // parse.
            return new JSONObject(CloudConfig.getGameAdConfig("{}")).optString("config_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getLayerConfig() {
        try {
            // Picks the source of the layer array. If the stored config is "{}" (nothing stored,
            // or CloudManager not initialized) and a default was loaded, the default is used. A
            // default whose text mentions layer_config is read as an object wrapping the array;
            // any other default is returned unchanged for callers to parse as an array. Otherwise
            // the stored layer_config array is returned, or "" when it is absent.
            String tempConfig = CloudConfig.getGameAdConfig("{}");
            if (TextUtils.equals(tempConfig, "{}") && !TextUtils.isEmpty(defaultLayerJson)) {
                if (defaultLayerJson.contains("layer_config")) {
                    return new JSONObject(defaultLayerJson).optJSONArray("layer_config").toString();
                } else {
                    return defaultLayerJson;
                }
            }
            JSONArray jsonArray = new JSONObject(tempConfig).optJSONArray("layer_config");
            if (jsonArray != null) {
                return jsonArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGameAdConfig(String defaultValue) {
        // Returns defaultValue both when no game_ad entry is stored and when CloudManager has not
        // been initialized.
        return CloudManager.getInstance().getValueWithDefault("game_ad", defaultValue);
    }

    public static String getCommonConfig() {
        try {
            String value = getGameAdConfig("{}");
            // optString gives common_config as JSON text even when it is a nested object, so
            // callers reparse it on each lookup; a missing key gives "".
            return new JSONObject(value).optString("common_config");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppKey(String entrypoint) {
        String value = getGameAdConfig("{}");
        try {
            // app_key may be a nested object or a string holding JSON, since both reach the same
            // text here. A missing app_key leaves "", which fails to parse and is logged, giving
            // "". Lower-casing under Locale.US makes "Home" and "home" find the same key on any
            // device locale.
            String appkeyInfo = new JSONObject(value).optString("app_key");
            JSONObject jsonObject = new JSONObject(appkeyInfo);

            return jsonObject.optString(entrypoint.toLowerCase(Locale.US));
        } catch (JSONException e) {
            Logger.e("AD.CloudConfig", "#getAppKeyFromConfig e = " + e);
        }
        return "";
    }

    public static void initAsync(final Context context) {
        // The check compares against the main looper's thread. On the main thread the asset read
        // runs in a TaskHelper task whose callback ignores any error. On any other thread it runs
        // synchronously before returning.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // 运行在主线程时，切到子线程加载本地数据，避免阻塞主线程
            TaskHelper.exec(new TaskHelper.Task() {
                @Override
                public void execute() throws Exception {
                    init(context);
                }

                @Override
                public void callback(Exception e) {
                }
            });
        } else {
            loadDefaultLayer(context);
        }
    }

    /**
     * 加载默认的配置数据
     *
     * @param context 上下文
     */
    public static void loadDefaultLayer(Context context) {
        // Skipped when a config is already stored, so defaultLayerJson keeps whatever it held;
        // this method never resets it. hasGameAdConfig is false before CloudManager.init, so a
        // call made earlier always loads the asset.
        if (!hasGameAdConfig()) {
            // 没有线上配置时，加载本地默认配置
            defaultLayerJson = FeedStringUtils.readAssetFile("default_layer", context);
            Logger.i("AD.CloudConfig", "DEFAULT_LAYER_JSON: " + defaultLayerJson);
        }
    }

}
