/*
 * Static accessors for the details that describe this host app and SDK: app id, package name,
 * version code, user id, channel, and fixed SDK version values. The app id comes from the writable
 * appId field when it is non-empty, and otherwise from the manifest meta-data through
 * readMetaData. User id and channel are read from the ShareItAd settings object, and each falls
 * back to an empty string when that object is null.
 */
package shareit.ad.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnero.ads.openapi.ShareItAd;

public class AdAppInfo {
    /**
     * Assign a non-empty value to override the manifest; while it stays empty, every getAppId call
     * reads the meta-data again.
     */
    public static String appId = "";

    public static String getAppId(Context context) {
        return TextUtils.isEmpty(appId) ? readMetaData(context, "com.talnero.ads.KEY_APP_ID") : appId;
    }

    public static int getAppVersionCode(Context context) {
        // Stays -1 when the package manager cannot find this package, so a failed lookup is
        // distinguishable from a real version code.
        int versionCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getUserId() {
        return (ShareItAd.getShareItAdSettings() == null ? "" : ShareItAd.getShareItAdSettings().getUserId());
    }

    public static int getSdkVersionCode() {
        return 131;
    }

    public static String getChannel() {
        return (ShareItAd.getShareItAdSettings() == null ? "" : ShareItAd.getShareItAdSettings().getChannel());
    }

    public static String getSdkVersionName() {
        return "1.3.1.1";
    }

    public static String readMetaData(Context ctx, String key) {
        String value = "";
        String packageName = ctx.getPackageName();
        try {
            ApplicationInfo aInfo = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = aInfo.metaData;

            // An app without meta-data has a null metaData, and the resulting exception is caught,
            // so the empty default is returned. A missing key makes getString return null rather
            // than the empty string.
            value = metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
