package shareit.ad.storage;

import android.content.Context;

/**
 * The ad cloud config store: values live in ConfigStore's "cloud_config" file and are kept in a
 * ConfigMap once read. init loads game_ad ("{}" while none is stored).
 */
public class CloudStore {
    public ConfigStore store;
    public ConfigMap map = new ConfigMap();

    public CloudStore(Context context) {
        store = new ConfigStore(context);
    }

    public void init() {
        // Only game_ad is loaded up front; other keys are read from the file on first get.
        map.putAll(store.getGameAdMap());
    }

    public void put(String key, String value) {
        // Written to the file and the map, so later gets see the new value without a file read.
        store.setValue(key, value);
        map.put(key, value);
    }

    public String get(String key, String defValue) {
        Object value = map.get(key);
        // On a map miss, the file is read and a found value is cached. A key absent from both is
        // read from the file again on every call.
        if (value == null) {
            value = store.getRawValue(key);
            if (value != null) {
                map.put(key, value);
            }
        }
        return value == null ? defValue : value.toString();
    }
}
