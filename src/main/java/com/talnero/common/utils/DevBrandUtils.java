/*
 * Tells whether the device maker string, compared case-insensitively, matches one fixed value.
 */
package com.talnero.common.utils;

import android.os.Build;

public class DevBrandUtils {

    public static class MIUI {
        public static boolean isMIUI() {
            return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
    }
}
