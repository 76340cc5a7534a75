/*
 * Reads the operator code of the registered network from the platform TelephonyManager, with an
 * empty string as the fallback.
 */
package shareit.ad.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talnero.common.lang.ObjectStore;

public class StationInfo {
    /**
     * The network operator the device is registered with (MCC+MNC), "" when none.
     */
    public static Object getStation() {
        // The result is always a String even though the type is Object. A missing manager, a null
        // operator or any exception all give "".
        try {
            TelephonyManager manager = (TelephonyManager) ObjectStore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager == null ? null : manager.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
