package com.talnero.ccf;

import android.content.Context;

import java.util.Map;

/**
 * Cloud Config Api
 */
public class CloudConfig {
    /**
     * get the boolean type of config item
     *
     * @param context
     * @param key            item key
     * @param defaultBoolean default value
     * @return return the value of item
     */
    public static boolean getBooleanConfig(Context context, String key, boolean defaultBoolean) {
        // The context argument is not used; every lookup goes through the CloudManager singleton.
        return CloudManager.getInstance().getBooleanConfig(key, defaultBoolean);
    }

    /**
     * get all config items of one module
     *
     * @param businessKey
     * @return Map<String, Object>
     */
    public static Map<String, Object> getBusinessConfigs(String businessKey) {
        // Delegates directly to CloudManager with the module key.
        return CloudManager.getInstance().getBusinessConfigs(businessKey);
    }

    /**
     * @param context
     * @param key        item key
     * @param defaultInt default value
     * @return return the value of item
     * <p>
     * get the int type of config item
     */
    public static int getIntConfig(Context context, String key, int defaultInt) {
        return CloudManager.getInstance().getIntConfig(key, defaultInt);
    }

    /**
     * get the long type of config item
     *
     * @param context
     * @param key         item key
     * @param defaultLong default value
     * @return return the value of item
     */
    public static long getLongConfig(Context context, String key, long defaultLong) {
        return CloudManager.getInstance().getLongConfig(key, defaultLong);
    }

    /**
     * get the string type of config item
     *
     * @param context
     * @param key           item key
     * @param defaultString default value
     * @return return the value of item
     */
    public static String getStringConfig(Context context, String key, String defaultString) {
        return CloudManager.getInstance().getStringConfig(key, defaultString);
    }

    /**
     * get the string type of config item
     *
     * @param context
     * @param key     item key
     * @return return the value of item
     */
    public static String getStringConfig(Context context, String key) {
        // Unlike the overload above, no default is passed; what a missing key yields is decided by
        // CloudManager.
        return CloudManager.getInstance().getStringConfig(key);
    }

    /**
     * Reports whether the key exists, so callers can tell an absent item from one whose value
     * equals their default.
     */
    public static boolean hasConfig(Context context, String key) {
        return CloudManager.getInstance().hasConfig(key);
    }
}
