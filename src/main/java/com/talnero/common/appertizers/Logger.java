/*
 * Sends messages to android.util.Log at each level. The plain String forms pass the message
 * through String.valueOf, so a null message logs as "null". The format forms build their text
 * through the private format helper. isDebugging reads the host's debuggable flag from whatever
 * context ObjectStore finds.
 */
package com.talnero.common.appertizers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.talnero.common.lang.ObjectStore;

import java.util.Locale;

/**
 * Thin wrapper over android.util.Log. The format forms use String.format with %s placeholders.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String format, Object... args) {
        // Arguments are formatted with Locale.US, so numbers come out the same whatever the device
        // language is.
        Log.d(tag, format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * True when the host application is a debuggable build.
     */
    public static boolean isDebugging() {
        Context context = ObjectStore.getContext();
        // False when no application context can be found, so callers such as Assert.fail treat
        // that case as a release build.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // A bad format string is logged as it is rather than thrown.
    private static String format(String format, Object... args) {
        try {
            // For example, format "%d" with the argument "x" throws
            // IllegalFormatConversionException, and the raw "%d" is logged instead.
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            return String.valueOf(format);
        }
    }
}
