/*
 * Gathers device identifiers and SIM counts. Apart from getOrCreateDeviceId, each reader catches
 * failures and returns "" or 0 instead of throwing. The one persistent value is the device id,
 * stored under "device_id" in the default Settings file.
 */
package com.talnero.common.utils;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import java.util.UUID;

public class DeviceHelper {
    private static final String TAG = "DeviceHelper";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Made once (android id, else a random UUID) and kept in the default settings file.
     */
    public static synchronized String getOrCreateDeviceId(Context context) {
        // Synchronized on the class so two first calls in this process cannot create and store
        // different ids.
        Settings settings = new Settings(context);
        String deviceId = settings.get(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidID(context);
            if (TextUtils.isEmpty(deviceId)) {
                // Dashes are stripped, leaving 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            // Written with apply, so later calls in this process read it back at once.
            settings.set(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static String getAndroidID(Context context) {
        try {
            String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            // Null is mapped to "" so the caller's isEmpty check falls back to a random UUID.
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id from Google Play services when the host bundles them, else "". Blocks,
     * so callers run it off the main thread.
     */
    public static String getGAID(Context context) {
        try {
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // Reflection keeps the Play services library optional; when it is absent,
            // Class.forName throws and "" is returned.
            Object info = clientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable t) {
            Logger.d(TAG, "#getGAID e = " + t);
            return "";
        }
    }

    public static int supportSimCount(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getPhoneCount gives the number of phone slots the device supports; the result is 0
            // when the service is unavailable.
            return manager == null ? 0 : manager.getPhoneCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Needs READ_PHONE_STATE; 0 without it.
     */
    public static int activeSimCount(Context context) {
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // The SecurityException thrown without the permission is caught below.
            return manager == null ? 0 : manager.getActiveSubscriptionInfoCount();
        } catch (Exception e) {
            return 0;
        }
    }
}
