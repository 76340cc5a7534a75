package stats.report;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jaltaro.assistanttouch.openapi.IStats;
import com.talnero.common.appertizers.Logger;

import java.util.HashMap;

public class AppUtils {
    /**
     * Receives the float ball's events. Set by AssistantZygoteProvider.initStats in the main
     * process; while it is null, events are dropped.
     */
    public static IStats stats;

    /**
     * The game's app id on the platform, from the host manifest's meta-data (the key the ad
     * module reads too). Empty when the host declares none.
     */
    public static String getAppId(Context context) {
        try {
            String appId = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.talnero.ads.KEY_APP_ID");
            return appId == null ? "" : appId;
        } catch (Exception e) {
            Logger.w("AT.AppUtils", "#getAppId e = " + e);
            return "";
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * At a rotation of 270 degrees the navigation bar sits on the left, so window X positions
     * on the right side are shifted by its width on devices that show one.
     */
    public static boolean needRotationOffset() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getRotationOffset() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
        if (stats != null) {
            stats.onEvent(context, eventId, params);
        }
    }
}
