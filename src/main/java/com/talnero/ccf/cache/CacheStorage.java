/*
 * Persists each business's config map in the "cloud_config" settings store. The map is stored as
 * JSON under the business key, with its version under key+"_v" and its app version under
 * key+"_pv". The load methods walk the business list given at construction and merge every
 * business's values into one CacheData. loadAllCache also records each business's version and key
 * set in a BusinessData. saveCache writes all three entries and then commits them once.
 */
package com.talnero.ccf.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ccf.BusinessConfigInfo;
import com.talnero.common.appertizers.Settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for ccf cache Storage
 */

public class CacheStorage {
    public static final String SHARED_NAME = "cloud_config";
    private List<BusinessConfigInfo> mBusinessConfigInfoList;
    private Settings mSettings;

    public CacheStorage(Context context, List<BusinessConfigInfo> infoList) {
        mSettings = new Settings(context, SHARED_NAME);
        mBusinessConfigInfoList = infoList;
    }

    private static String businessKeyToVerKey(String businessKey) {
        return businessKey + "_v";
    }

    private static String businessKeyToAppVerKey(String businessKey) {
        return businessKey + "_pv";
    }

    /**
     * If put throws, for example on a non-finite double, the loop stops and only the entries added
     * before the failure are serialized.
     */
    private String serialize(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            //nothing to do
        }

        return jsonObject.toString();
    }

    /**
     * Android's getString turns non-string values into text, so {"n":5} comes back as "n" -> "5".
     * Any parse error returns whatever keys were read before it.
     */
    private Map<String, Object> deserialization(String value) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(value)) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (Exception e) {
            //nothing to do
        }
        return map;
    }

    /**
     * Loads only the merged config values; the stored versions are not read here.
     */
    public CacheData loadWrCache() {
        CacheData cacheData = new CacheData();
        for (BusinessConfigInfo info : mBusinessConfigInfoList) {
            String key = info.getBusinessKey();
            String value = mSettings.get(key, null);
            cacheData.putAll(deserialization(value));
        }
        return cacheData;
    }

    public Pair<BusinessData, CacheData> loadAllCache() {
        BusinessData businessData = new BusinessData();
        CacheData cacheData = new CacheData();
        for (BusinessConfigInfo info : mBusinessConfigInfoList) {
            String key = info.getBusinessKey();
            String value = mSettings.get(key, null);
            Map<String, Object> configs = deserialization(value);
            // Pairs the business key with its stored "_v" version and the names of its config
            // keys, alongside the merged values.
            businessData.putInfo(key, mSettings.getLong(businessKeyToVerKey(key)), configs.keySet());
            cacheData.putAll(configs);
        }
        return new Pair<>(businessData, cacheData);
    }

    /**
     * Each write passes false to defer saving, and the single commit at the end stores the map,
     * version and app version together.
     */
    public void saveCache(
            String businessKey, Map<String, Object> map, long ver, int appVer) {
        String serialized = serialize(map);
        mSettings.set(businessKey, serialized, false);
        mSettings.setLong(businessKeyToVerKey(businessKey), ver, false);
        mSettings.setInt(businessKeyToAppVerKey(businessKey), appVer, false);
        mSettings.commit();
    }

    public Map<String, Object> getBusinessConfigs(String businessKey) {
        String value = mSettings.get(businessKey, null);
        if (TextUtils.isEmpty(value)) {
            return new HashMap<>();
        }
        return deserialization(value);
    }

    public Object loadConfig(String businessKey, String key) {
        return getBusinessConfigs(businessKey).get(key);
    }

    /**
     * Sets the "_v" version entry to -1 and leaves the "_pv" app version as it is.
     */
    public void cleanBusinessAppVer(String businessKey) {
        mSettings.setLong(businessKeyToVerKey(businessKey), -1L);
    }

    /**
     * Returns 0 when no app version has been saved for this business.
     */
    public int loadBusinessAppVer(String businessKey) {
        return mSettings.getInt(businessKeyToAppVerKey(businessKey), 0);
    }
}
