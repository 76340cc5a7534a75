package stats.report;

import android.content.Context;
import android.content.res.Resources;

import com.jaltaro.assistanttouch.openapi.IStats;

import java.util.HashMap;

public class AppUtils {
    /**
     * Receives the float ball's events. Set by AssistantZygoteProvider.initStats in the main
     * process; while it is null, events are dropped.
     */
    public static IStats stats;

    public static int getScreenHeight(Context context) {
        // The full display height in pixels, read from the application context's resources.
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Read from the platform's own dimen; 0 when the device defines none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Any exception, including a package that is not found, returns -1.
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
        // False when the platform does not define the flag.
        return id > 0 && resources.getBoolean(id);
    }

    public static int getRotationOffset() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        // The navigation bar width in pixels; 0 when the platform defines none.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void reportEvent(Context context, String eventId, HashMap<String, String> params) {
        // Events are dropped, not queued, while no receiver is set.
        if (stats != null) {
            stats.onEvent(context, eventId, params);
        }
    }
}
