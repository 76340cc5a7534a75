/*
 * Reads the SIM's country code from the platform TelephonyManager and falls back to an empty
 * string.
 */
package shareit.ad.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talnero.common.lang.ObjectStore;

public class SimInfo {
    /**
     * The SIM's country code (ISO), "" without a SIM.
     */
    public static String getSimCountry() {
        // A missing manager, a null code or any exception in the lookup all give "", so callers
        // never see a throw.
        try {
            TelephonyManager manager = (TelephonyManager) ObjectStore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country = manager == null ? null : manager.getSimCountryIso();
            return country == null ? "" : country;
        } catch (Exception e) {
            return "";
        }
    }
}
