/*
 * Returns the display width in pixels from the application context's resource display metrics.
 */
package shareit.ad.loader;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
