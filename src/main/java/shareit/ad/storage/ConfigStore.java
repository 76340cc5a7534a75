/*
 * Wraps the Settings store named "cloud_config" to read and write string values by key. The two
 * map getters each return a new single-entry ConfigMap holding one key and its stored text. The
 * fallback is "{}" for game_ad and "" for any other key. setValue writes and then commits.
 */
package shareit.ad.storage;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地用来存储数据的操作
 */
public class ConfigStore {
    public Settings settings;

    public ConfigStore(Context context) {
        this.settings = new Settings(context, "cloud_config");
    }

    /**
     * 读取存储的 game_ad 配置，未存储时为 "{}"
     */
    public ConfigMap getGameAdMap() {
        ConfigMap map = new ConfigMap();
        String gameAdJson = settings.get("game_ad", "{}");
        Map<String, String> params = new HashMap<>();
        params.put("game_ad", gameAdJson);
        map.putAll(params);
        return map;
    }

    /**
     * 读取指定 key 的存储值，未存储时为空字符串
     *
     * @param key 存储的 key
     */
    public ConfigMap getEntryMap(String key) {
        ConfigMap map = new ConfigMap();
        String value = settings.get(key, "");
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        map.putAll(params);
        return map;
    }

    public void setValue(String key, String value) {
        settings.set(key, value, false);
        settings.commit();
    }

    public Object getRawValue(String configKey) {
        // Passes null as the default, unlike the map getters, so a missing key reaches the caller
        // as null.
        return settings.get(configKey, null);
    }
}
