/*
 * Reads the host application's label through the package manager and returns it as text.
 */
package sunit.update.util;

import android.content.Context;

/**
 * The host app's name.
 */
public class AppVersionUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
