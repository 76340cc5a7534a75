/*
 * Gathers AdColony zone ids from a layer config into one comma-separated setting, and later reads
 * that setting back to configure the AdColony SDK with GDPR options taken from ConsentManager.
 * saveAllAdColonyIds must have stored ids before initialize runs, or no zones reach configure. The
 * static hasInitialized flag is set only after configure is called, so later calls return early. A
 * missing app key leaves the flag false, so a later call tries again.
 */
package com.talnero.ads.loader.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.init.ActivityHolder;
import shareit.ad.init.AdSourceInitializer;
import shareit.ad.manager.ConsentManager;

public class AdColonyHelper {
    public static final String TAG = "AdColonyHelper";
    public static volatile AtomicBoolean hasInitialized = new AtomicBoolean(false);
    public static final String ADCOLONY_AD_IDS = "adcolony_ad_ids";

    public static String getZoneIds() {
        return new Settings(ObjectStore.getContext()).get(ADCOLONY_AD_IDS, "");
    }

    public static void initialize() {
        initialize(ActivityHolder.application);
    }

    public static void initialize(Application application) {
        if (hasInitialized.get()) {
            return;
        }
        AdColonyAppOptions appOptions = getAdColonyAppOptions();
        // "".split(",") gives one empty string, so with nothing stored configure still gets a
        // one-element array; "z1,z2" gives two ids.
        String[] zoneIds = getZoneIds().split(",");
        for (String id : zoneIds) {
            Logger.d(TAG, "zoneIds = " + id);
        }
        String appId = AdSourceInitializer.getAppKey(application, "AdColony");
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AdColony.configure(application, appOptions, appId, zoneIds);
        hasInitialized.set(true);
    }

    /**
     * Example: two network_config entries named "adcolony" with identities z1 and z2 are joined as
     * "z1,z2"; duplicate identities are kept.
     */
    public static void saveAllAdColonyIds(Context context, JSONObject jsonObject) {
        String zoneIds = "";
        try {
            JSONArray layerArray = jsonObject.optJSONArray("layer_config");
            // A missing layer_config returns before the save and keeps the stored ids; a layer
            // without network_config is only skipped.
            if (null == layerArray) {
                return;
            }
            for (int i = 0; i < layerArray.length(); i++) {
                JSONArray networkArray = layerArray.getJSONObject(i).optJSONArray("network_config");
                if (null == networkArray) {
                    continue;
                }
                for (int j = 0; j < networkArray.length(); j++) {
                    JSONObject networkObject = networkArray.getJSONObject(j);
                    if (TextUtils.equals("adcolony", networkObject.optString("name"))) {
                        if (TextUtils.isEmpty(zoneIds)) {
                            zoneIds += networkObject.optString("identity");
                        } else {
                            zoneIds += ("," + networkObject.optString("identity"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the walk, but the ids gathered so far are still saved below.
            e.printStackTrace();
        }
        // With no adcolony entries this stores "", which clears ids saved by an earlier call.
        new Settings(context).set(ADCOLONY_AD_IDS, zoneIds);
    }

    /**
     * 开启测试模式
     *
     * @param context Application或Activity Context
     */
    public static void setTestingMode(Context context) {
        Logger.v(TAG, "setTestingMode");
    }

    public static AdColonyAppOptions getAdColonyAppOptions() {
        if (ConsentManager.getInstance().isGdprRequired()) {
            return new AdColonyAppOptions().setGDPRConsentString("1").setGDPRRequired(true);
        } else {
            return new AdColonyAppOptions().setGDPRConsentString("0").setGDPRRequired(false);
        }
    }

}
