/*
 * Compares a package's recorded installer with the Play Store package name, choosing the API by
 * SDK level.
 */
package com.talnero.common.utils.apk;

import android.content.Context;
import android.os.Build;

import com.talnero.common.appertizers.Logger;

public class PackageUtils {
    private static final String GP_INSTALLER = "com.android.vending";

    /**
     * True when Google Play installed the package; false when not, or when it is not installed.
     */
    public static boolean isInstallFromGP(Context context, String packageName) {
        try {
            String installer;
            // On API 30 and above getInstallSourceInfo is used and throws NameNotFoundException
            // for an unknown package. The older call throws IllegalArgumentException instead, and
            // both end in the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installer = context.getPackageManager().getInstallerPackageName(packageName);
            }
            return GP_INSTALLER.equals(installer);
        } catch (Exception e) {
            Logger.d("PackageUtils", "#isInstallFromGP e = " + e);
            return false;
        }
    }
}
