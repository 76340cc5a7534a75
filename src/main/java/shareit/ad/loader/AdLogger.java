/*
 * Writes info, debug and error messages through android.util.Log only while ad debug mode or
 * general logger debugging is on; otherwise every call does nothing.
 */
package shareit.ad.loader;

import android.util.Log;

import com.talnero.ads.openapi.DebugSetting;
import com.talnero.common.appertizers.Logger;

public class AdLogger {
	
	public static void logInfo(String tag, String msg) {
		if (DebugSetting.isDebugModeForAd()
				|| Logger.isDebugging()) {
			Log.i(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		if (DebugSetting.isDebugModeForAd()
				|| Logger.isDebugging()) {
			Log.d(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (DebugSetting.isDebugModeForAd()
				|| Logger.isDebugging()) {
			Log.e(tag, msg);
		}
	}
}
