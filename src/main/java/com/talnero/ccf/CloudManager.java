package com.talnero.ccf;

import android.text.TextUtils;

import com.talnero.ccf.cache.CacheStorage;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads config items from the "cloud_config" store through CacheStorage. The store's module is
 * "game_ad", the entry the ad config sync saves there (CloudConfigSpare reads the same entry).
 * Items are read back as text, so the typed getters parse it; a missing or unparsable item gives
 * the caller's default.
 */
public class CloudManager {
    private static final String TAG = "Cloud.Manager";
    public static final String BUSINESS_GAME_AD = "game_ad";

    /**
     * volatile so the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile CloudManager sInstance;
    private final CacheStorage mStorage;

    private CloudManager() {
        List<BusinessConfigInfo> infoList = new ArrayList<>();
        infoList.add(new BusinessConfigInfo(BUSINESS_GAME_AD));
        // The context is read once, at the first getInstance.
        mStorage = new CacheStorage(ObjectStore.getContext(), infoList);
    }

    public static CloudManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudManager();
                }
            }
        }
        return sInstance;
    }

    /** Each read merges the stored modules again, so a later config sync is seen at once. */
    private Object getConfig(String key) {
        // This reloads the store on every call, so each getter pays for a full read.
        return mStorage.loadWrCache().get(key);
    }

    public boolean hasConfig(String key) {
        return mStorage.loadWrCache().containsKey(key);
    }

    public String getStringConfig(String key) {
        return getStringConfig(key, null);
    }

    public String getStringConfig(String key, String defaultString) {
        Object value = getConfig(key);
        // Any stored value comes back as its toString text.
        return value == null ? defaultString : value.toString();
    }

    public boolean getBooleanConfig(String key, boolean defaultBoolean) {
        String value = getStringConfig(key);
        // Case-insensitive: "TRUE" gives true, while "1" or "yes" give the default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultBoolean;
    }

    public int getIntConfig(String key, int defaultInt) {
        String value = getStringConfig(key);
        if (TextUtils.isEmpty(value)) {
            return defaultInt;
        }
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, while "4.2" or a value past the int
            // range gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.w(TAG, "#getIntConfig " + key + " = " + value);
            return defaultInt;
        }
    }

    public long getLongConfig(String key, long defaultLong) {
        String value = getStringConfig(key);
        if (TextUtils.isEmpty(value)) {
            return defaultLong;
        }
        try {
            // Same rules as getIntConfig, over the long range.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Logger.w(TAG, "#getLongConfig " + key + " = " + value);
            return defaultLong;
        }
    }

    public Map<String, Object> getBusinessConfigs(String businessKey) {
        // The whole module's map, read through CacheStorage for the given key.
        return mStorage.getBusinessConfigs(businessKey);
    }
}
