/*
 * Reads the ad SDK's runtime settings from cloud config and turns them into typed values, each
 * with a fallback. Most static getters parse the JSON string under ad_loader_config on every call
 * and look up a nested key. They return the caller's default when that string is empty, the key is
 * absent or parsing fails. Instance methods are reached through the lazily built singleton. They
 * resolve layer definitions from LayerJsonStore and decide which ad types are disabled. Outside
 * PlatformGate's custom mode, the disable list is cached in disabledTypes.
 */
package shareit.ad.config;

import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.admob.AdmobConstants;
import shareit.ad.cloud.CloudConfig;
import shareit.ad.init.ActivityHolder;
import shareit.ad.loader.FeedStringUtils;
import shareit.ad.manager.ConsentManager;
import shareit.ad.layer.LoadedItems;
import shareit.ad.store.LayerJsonStore;
import shareit.ad.store.request.RequestConfig;

public abstract class AdConfig {
    /**
     * Cached disable list used by getDisableTypes: null means it has not been resolved yet. Once
     * set, the same Set object is returned on every later call outside custom mode, so callers
     * share it.
     */
    public Set<String> disabledTypes = null;
    /**
     * Maps an ad type to a list of values, read through getCachedValues; a type with no entry
     * yields null there.
     */
    public static final Map<String, List<String>> cache = new ConcurrentHashMap<>();

    /**
     * Decides whether an ad id may be loaded; LayerAdConfig consults only adId and the disable
     * list.
     */
    public abstract boolean canLoad(String adId, boolean z, boolean z2);

    /**
     * Supplies the layer info that getLayerInfo returns when a layer is missing from
     * LayerJsonStore or its JSON cannot be parsed.
     */
    public abstract LoadedItems getFallbackLayerInfo(String layerId);

    public abstract String getLayerKey(AdRequest2 adRequest2);

    public static volatile AdConfig instance;

    /**
     * Double-checked locking on the volatile field, so only one LayerAdConfig is built even when
     * the first calls race; later calls skip the lock.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new LayerAdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The networks may use the user's data for personalized ads unless GDPR consent is required.
     */
    public boolean canCollectData() {
        return !ConsentManager.getInstance().isGdprRequired();
    }

    /**
     * The config the SDK runs with: layers come from the cloud (or default) layer config, and a
     * layer with no entry there has no ad items.
     */
    public static class LayerAdConfig extends AdConfig {
        @Override
        public boolean canLoad(String adId, boolean z, boolean z2) {
            // An id is loadable unless isDisableAdType reports it, so a disable list containing
            // "layer" or a true isDisableAll blocks that id.
            return !isDisableAdType(adId);
        }

        @Override
        public LoadedItems getFallbackLayerInfo(String layerId) {
            // An empty JSONObject paired with the id, so a missing layer yields an item set with
            // no entries instead of null.
            return new LoadedItems(new JSONObject(), layerId);
        }

        @Override
        public String getLayerKey(AdRequest2 adRequest2) {
            return adRequest2.layerSid;
        }
    }

    /**
     * Reads no_fill_interval from ad_loader_config. An empty config, a missing key or bad JSON
     * gives 0, and optLong also turns a non-numeric value into 0.
     */
    public static long getNoFillInterval() {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        try {
            JSONObject jSONObject = new JSONObject(string);
            if (jSONObject.has("no_fill_interval")) {
                return jSONObject.optLong("no_fill_interval", 0);
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isStatsResultForbidden() {
        // True is passed as the fallback argument, so the result is true unless the cloud sets
        // this key otherwise.
        return CloudConfig.getBoolean(ObjectStore.getContext(), "forbidden_stats_result", true);
    }

    public static boolean isAdvancedLoadLayer(String layerId) {
        Pattern pattern;
        if (TextUtils.isEmpty(layerId)) {
            return false;
        }
        String stripHashSection = FeedStringUtils.stripHashSection(layerId);
        // The setting is treated as a regular expression in which each "*" becomes ".*". The
        // default "*" becomes ".*" and matches every layer; "feed_*" becomes "feed_.*" and matches
        // "feed_main" but not "home_feed".
        String stringWithDefault = CloudConfig.getStringWithDefault(ObjectStore.getContext(), "ad_layer_ids_advanced_load", "*");
        try {
            pattern = Pattern.compile(stringWithDefault.replace("*", ".*"));
        } catch (Exception e) {
            Logger.e("AD.Config", "#isAdvancedLoadLayer: gen Pattern e = " + e);
            // When the setting is not a valid pattern, the check below falls back to testing
            // whether the raw setting text contains the layer id as a substring.
            pattern = null;
        }
        boolean matches = pattern != null ? pattern.matcher(stripHashSection).matches() : stringWithDefault.contains(stripHashSection);
        Logger.d("AD.Config", "#isAdvancedLoadLayer: [%s] isAdvancedLoadLayer = %s", stripHashSection, Boolean.valueOf(matches));
        return matches;
    }

    /**
     * ad_expired maps a key to a time. If the key is absent, the value is not a number, or the
     * JSON is bad, the caller's defValue is returned.
     */
    public long getExpiredTime(String key, long defValue) {
        if (!CloudConfig.hasPosConfig(ObjectStore.getContext(), "ad_expired")) {
            return defValue;
        }
        try {
            JSONObject jSONObject = new JSONObject(CloudConfig.getString(ObjectStore.getContext(), "ad_expired"));
            if (jSONObject.has(key)) {
                return jSONObject.getLong(key);
            }
            return defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    public LoadedItems getLayerInfo(String layerId) {
        // The stripped id is used for the store lookup, the activity record and the fallback
        // alike, so every path keys the layer the same way.
        String stripHashSection = FeedStringUtils.stripHashSection(layerId);
        if (!LayerJsonStore.hasLayer(stripHashSection)) {
            // A layer absent from the store is recorded with ActivityHolder before the fallback is
            // returned.
            ActivityHolder.record(stripHashSection);
            return getFallbackLayerInfo(stripHashSection);
        }
        try {
            String layerJson = LayerJsonStore.getLayerJson(stripHashSection);
            JSONObject jSONObject = new JSONObject(layerJson);
            Logger.d("AD.Config", "layerId  : " + stripHashSection);
            Logger.d("AD.Config", "json  : " + layerJson);
            // Layer JSON with a pos_id key is built with the layer id attached; JSON without it
            // goes through the one-argument constructor.
            return jSONObject.has("pos_id") ? new LoadedItems(jSONObject, stripHashSection) : new LoadedItems(jSONObject);
        } catch (Exception e) {
            Logger.e("AD.Config", "getLayerInfo error " + e.getMessage());
            return getFallbackLayerInfo(stripHashSection);
        }
    }

    public boolean isDisableAdType(String adType) {
        try {
            // The disable list is checked before isDisableAll; any exception from building the
            // list is logged and treated as not disabled.
            if (getDisableTypes().contains(adType) || isDisableAll()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e("AD.Config", "isDisableAdType error " + e.getMessage());
            return false;
        }
    }

    public boolean isDisableAll() {
        // Always false here; this is the override point that lets a subclass disable every ad type
        // at once.
        return false;
    }

    /**
     * preload_mode may be a boolean or a string: true maps to "1" and false to "2", and any other
     * value is passed through unchanged. A missing key gives defValue.
     */
    public static String getPreloadStrategy(String defValue) {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", "#getPreloadStrategy: return default because of no ad_loader_config dev = " + defValue);
            return defValue;
        }
        try {
            // optString stringifies a JSON boolean, so both "preload_mode":true and
            // "preload_mode":"TRUE" map to "1" below. A missing key yields defValue, and that
            // defValue is also mapped: with defValue "false" the result is "2".
            String optString = new JSONObject(string).optString("preload_mode", defValue);
            Logger.d("AD.Config", "#getPreloadStrategy: preloadMode from config = " + optString);
            if (optString.equalsIgnoreCase("true")) {
                optString = "1";
            } else if (optString.equalsIgnoreCase("false")) {
                optString = "2";
            }
            Logger.d("AD.Config", "#getPreloadStrategy: preloadMode = " + optString);
            return optString;
        } catch (JSONException e) {
            Logger.e("AD.Config", "#getPreloadStrategy: e = " + e);
            Logger.d("AD.Config", "#getPreloadStrategy: defValue = " + defValue);
            return defValue;
        }
    }

    // In custom mode the defaults are recomputed each time; otherwise the cloud list is cached.
    public final synchronized Set<String> getDisableTypes() {
        Set<String> set;
        // Custom mode is checked first on every call, so switching into it takes effect at once,
        // even after a cached list exists.
        if (PlatformGate.instance().isCustomMode()) {
            set = getDefaultDisableTypes();
        } else if (this.disabledTypes != null) {
            set = this.disabledTypes;
        } else if (!CloudConfig.hasPosConfig(ObjectStore.getContext(), "ad_disable_type")) {
            this.disabledTypes = getDefaultDisableTypes();
            set = this.disabledTypes;
        } else {
            set = new HashSet<>();
            try {
                // Each array element is added as a string. If the JSON is bad or an element cannot
                // be read, the partly filled set is replaced by the defaults, and that replacement
                // is cached.
                JSONArray jSONArray = new JSONArray(CloudConfig.getString(ObjectStore.getContext(), "ad_disable_type"));
                for (int i = 0; i < jSONArray.length(); i++) {
                    set.add(jSONArray.getString(i));
                }
            } catch (Exception e) {
                set = getDefaultDisableTypes();
            }
            this.disabledTypes = set;
        }
        return set;
    }

    public Set<String> getDefaultDisableTypes() {
        // Outside custom mode the set stays empty; inside it, each ad network whose PlatformGate
        // flag is off has its type names added.
        HashSet<String> hashSet = new HashSet<>();
        if (PlatformGate.instance().isCustomMode()) {
            if (!PlatformGate.instance().isAdmobEnabled()) {
                Logger.e("AD.Config", "getDefaultDisableTypes: add admob disable list");
                hashSet.add("admob");
                hashSet.add("admob-custom");
                hashSet.add("admob-app");
                hashSet.add("admob-content");
                hashSet.add("admobitl");
                hashSet.add("admobrwd");
                hashSet.add("admobbanner");
                hashSet.add(AdmobConstants.ADMOB_BANNER_320X50);
                hashSet.add(AdmobConstants.ADMOB_BANNER_300X250);
                hashSet.add(AdmobConstants.ADMOB_NATIVE);
                hashSet.add(AdmobConstants.ADMOB_CUSTOM_BANNER);
                hashSet.add(AdmobConstants.ADMOB_APP_INSTALL);
                hashSet.add(AdmobConstants.ADMOB_CONTENT_AD);
                hashSet.add(AdmobConstants.ADMOB_INTERSTITIAL);
            }
            if (!PlatformGate.instance().isFacebookEnabled()) {
                hashSet.add("fb");
                hashSet.add("newfb");
                hashSet.add("fbitl");
                hashSet.add("fbrwd");
                hashSet.add("fbnbanner");
                hashSet.add("fbbanner-320x50");
                hashSet.add("fbbanner-300x250");
            }
            if (!PlatformGate.instance().isMopubEnabled()) {
                hashSet.add("mopubbanner-320x50");
                hashSet.add("mopubitl");
                hashSet.add("mopubrwd");
            }
            // PlatformGate is refreshed after the network flags above are read and before the
            // layer flag is read, so only the layer check sees the refreshed state.
            PlatformGate.instance().refresh();
            if (!PlatformGate.instance().isLayerEnabled()) {
                hashSet.add("layer");
            }
        }
        return hashSet;
    }

    /**
     * Each key in request_config is prefixed with adType: for adType "itl" these are itl_count,
     * itl_enable and itl_timeout_running. Each key that is present overrides its argument on its
     * own. The timeout is used only when its key is there.
     */
    public static RequestConfig getRequestConfig(String adType, boolean enable, int count) {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (TextUtils.isEmpty(string)) {
            return new RequestConfig(enable, count);
        }
        try {
            JSONObject jSONObject = new JSONObject(string);
            if (jSONObject.has("request_config")) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("request_config");
                String str2 = adType + "_count";
                if (jSONObject2.has(str2)) {
                    count = jSONObject2.getInt(str2);
                }
                String str3 = adType + "_enable";
                if (jSONObject2.has(str3)) {
                    enable = jSONObject2.getBoolean(str3);
                }
                String str4 = adType + "_timeout_running";
                if (jSONObject2.has(str4)) {
                    // A key with the wrong type throws, and the catch drops every override already
                    // read: "itl_count":3 with a bad itl_enable still returns the caller's count.
                    return new RequestConfig(enable, count, jSONObject2.getLong(str4));
                }
                return new RequestConfig(enable, count);
            }
        } catch (Exception e) {
        }
        return new RequestConfig(enable, count);
    }

    public static String getCacheWaitTime(String adId, String defValue) {
        // Ids containing this marker get "0" as their default. The cloud lookup below can still
        // replace it with an id-specific or "default" entry.
        if (adId.contains("mfp2_v4")) {
            Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: change defValue to '0'");
            defValue = "0";
        }
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: return default because of no ad_mediation_config dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jSONObject = new JSONObject(string);
            // cache_wait_time_range may be a nested object or a string holding JSON, since
            // optString yields the text of either and it is parsed again below.
            String optString = jSONObject.optString("cache_wait_time_range", "");
            if (TextUtils.isEmpty(optString)) {
                Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: return default because of no cache_wait_time_range dev = " + defValue);
                return defValue;
            }
            JSONObject jSONObject2 = new JSONObject(optString);
            // Lookup order is the exact ad id, then the "default" key, then defValue. For an id
            // "x" with {"default":"300"}, the result is "300".
            if (jSONObject2.has(adId)) {
                String string2 = jSONObject2.getString(adId);
                Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: value from jsonConfig's special adId = " + string2);
                return string2;
            } else if (jSONObject2.has("default")) {
                String optString2 = jSONObject2.optString("default");
                Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: value from jsonConfig's default adId = " + defValue);
                return optString2;
            } else {
                Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
                return defValue;
            }
        } catch (JSONException e) {
            Logger.e("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: e = " + e);
            Logger.d("AD.Config", adId + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
            return defValue;
        }
    }

    /**
     * Reads request_config.<adType>_isunified. A missing key, a wrong type or bad JSON returns
     * defValue.
     */
    public static boolean isUnified(String adType, boolean defValue) {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (TextUtils.isEmpty(string)) {
            return defValue;
        }
        try {
            JSONObject jSONObject = new JSONObject(string);
            if (jSONObject.has("request_config")) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("request_config");
                // For adType "itl" this reads request_config.itl_isunified.
                String str2 = adType + "_isunified";
                if (jSONObject2.has(str2)) {
                    return jSONObject2.getBoolean(str2);
                }
            }
        } catch (Exception e) {
        }
        return defValue;
    }

    public static List<String> getCachedValues(String adType) {
        List<String> list;
        // The read is made under the map's monitor even though the map is concurrent, so it waits
        // for any block that holds the same lock.
        synchronized (cache) {
            list = cache.get(adType);
        }
        return list;
    }

    /**
     * The parallel_count keys are matched in lowercase with Locale.US, so "AdMob" looks up
     * "admob". A value that is not a number falls back to defValue through optInt.
     */
    public static int getMaxParallelCount(String platform, int defValue) {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", "#getMaxParallelCount: return default because of no ad_loader_config dev = " + defValue);
            return defValue;
        }
        try {
            String optString = new JSONObject(string).optString("parallel_count");
            if (TextUtils.isEmpty(optString)) {
                Logger.d("AD.Config", "#getMaxParallelCount: return default because of no parallel_count dev = " + defValue);
                return defValue;
            }
            // parallel_count may be a nested object or a string holding JSON. With {"net":3},
            // platform "NET" returns 3, while a missing platform key returns defValue.
            JSONObject jSONObject = new JSONObject(optString);
            int optInt;
            if (jSONObject.has(platform.toLowerCase(Locale.US))) {
                optInt = jSONObject.optInt(platform.toLowerCase(Locale.US), defValue);
            } else {
                optInt = defValue;
            }
            Logger.d("AD.Config", "#getMaxParallelCount: return = " + optInt);
            return optInt;
        } catch (JSONException e) {
            Logger.e("AD.Config", "#getMaxParallelCount: e = " + e);
            Logger.d("AD.Config", "#getMaxParallelCount: defValue = " + defValue);
            return defValue;
        }
    }

    /**
     * Works like getCacheWaitTime but uses punishment_time_range, and a null or empty platform
     * returns defValue before any lookup.
     */
    public static String getPunishmentTime(String platform, String defValue) {
        if (TextUtils.isEmpty(platform)) {
            Logger.d("AD.Config", "#getDefaultPunishmentTimeConfig: return default because of adPlatform isNull = " + defValue);
            return defValue;
        }
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", platform + "#getDefaultPunishmentTimeConfig: return default because of no ad_mediation_config dev = " + defValue);
            return defValue;
        }
        try {
            JSONObject jSONObject = new JSONObject(string);
            String optString = jSONObject.optString("punishment_time_range", "");
            if (TextUtils.isEmpty(optString)) {
                Logger.d("AD.Config", platform + "#getDefaultPunishmentTimeConfig: return default because of no cache_wait_time_range dev = " + defValue);
                return defValue;
            }
            JSONObject jSONObject2 = new JSONObject(optString);
            // Unlike getMaxParallelCount, the platform key here is matched exactly, with no
            // lowercasing.
            if (jSONObject2.has(platform)) {
                String string2 = jSONObject2.getString(platform);
                Logger.d("AD.Config", platform + "#getDefaultPunishmentTimeConfig: value from jsonConfig's special adId = " + string2);
                return string2;
            } else if (jSONObject2.has("default")) {
                String optString2 = jSONObject2.optString("default");
                Logger.d("AD.Config", platform + "#getDefaultPunishmentTimeConfig: value from jsonConfig's default adId = " + defValue);
                return optString2;
            } else {
                Logger.d("AD.Config", platform + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
                return defValue;
            }
        } catch (JSONException e) {
            Logger.e("AD.Config", platform + "#getDefaultCacheWaitTimeConfig: e = " + e);
            Logger.d("AD.Config", platform + "#getDefaultCacheWaitTimeConfig: defValue = " + defValue);
            return defValue;
        }
    }

    public static boolean needAutoLoad(String adType, boolean defValue) {
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", adType + "#needAutoLoad: return default because of no ad_loader_config defValue = " + defValue);
            return defValue;
        }
        try {
            // auto_load maps each ad type to a boolean. optBoolean returns defValue both for a
            // type missing from that object and for a value it cannot read as a boolean.
            String optString = new JSONObject(string).optString("auto_load");
            if (TextUtils.isEmpty(optString)) {
                Logger.d("AD.Config", adType + "#needAutoLoad: return default because of no config of auto_load; defValue = " + defValue);
                return defValue;
            }
            boolean optBoolean = new JSONObject(optString).optBoolean(adType, defValue);
            Logger.d("AD.Config", adType + "#needAutoLoad: return = " + optBoolean);
            return optBoolean;
        } catch (JSONException e) {
            Logger.e("AD.Config", adType + "#needAutoLoad: e = " + e);
            Logger.d("AD.Config", adType + "#needAutoLoad: defValue = " + defValue);
            return defValue;
        }
    }

    /**
     * auto_preload_timing under auto_load maps an ad type to a string of timings. The check is a
     * plain substring test, so timing "load" matches "preload". A missing auto_preload_timing
     * throws and returns defValue, but a missing ad type gives "" and returns false.
     */
    public static boolean needAutoPreloadAtTiming(String adType, String timing, boolean defValue) {
        // An empty timing has to return early, because every string contains the empty string and
        // the substring test below would then always report true.
        if (TextUtils.isEmpty(timing)) {
            Logger.d("AD.Config", "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of timing isEmpty", Boolean.valueOf(defValue));
            return defValue;
        }
        String string = CloudConfig.getString(ObjectStore.getContext(), "ad_loader_config");
        if (Utils.isEmpty(string)) {
            Logger.d("AD.Config", "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of no ad_loader_config", Boolean.valueOf(defValue));
            return defValue;
        }
        try {
            String optString = new JSONObject(string).optString("auto_load");
            if (TextUtils.isEmpty(optString)) {
                Logger.d("AD.Config", "#needAutoPreloadAtSpecialTiming: return defValue[%s] because of no config of auto_load", Boolean.valueOf(defValue));
                return defValue;
            }
            // The chain reads auto_load, then its auto_preload_timing object, then the ad type's
            // timing string. With {"itl":"launch,resume"}, timing "resume" gives true and "exit"
            // gives false.
            boolean contains = new JSONObject(new JSONObject(optString).optString("auto_preload_timing")).optString(adType, "").contains(timing);
            Logger.d("AD.Config", "#needAutoPreloadAtSpecialTiming: return = " + contains);
            return contains;
        } catch (JSONException e) {
            Logger.e("AD.Config", "#needAutoPreloadAtSpecialTiming: e = " + e);
            Logger.d("AD.Config", "#needAutoPreloadAtSpecialTiming: adType = " + adType + " timing = " + timing + " defValue = " + defValue);
            return defValue;
        }
    }
}
