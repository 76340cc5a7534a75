/*
 * Sends show-side ad events through Stats.onEvent with the caller's context. The shown and clicked
 * events share one parameter map, which resultParams builds from the ad result.
 */
package shareit.ad.stats;

import android.content.Context;

import com.talnero.analytics.Stats;

import java.util.HashMap;
import java.util.Map;

import shareit.ad.config.AdResult;

/**
 * Show-side ad events: the game's banner calls (AD_BannerCall), ads shown (AD_Showed) and clicked
 * (AD_Clicked).
 */
public class AdStatsReporter {

    public static void reportCpBannerAd(Context context, String unitId, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("unit_id", unitId);
        params.put("action", action);
        Stats.onEvent(context, "AD_BannerCall", params);
    }

    public static void reportAdClickedEx(Context context, AdResult result, String portal, Map<String, String> extras) {
        Stats.onEvent(context, "AD_Clicked", resultParams(result, portal, extras));
    }

    public static void reportAdShowedDefault(Context context, AdResult result, Map<String, String> extras) {
        // Shown events always carry an empty portal.
        Stats.onEvent(context, "AD_Showed", resultParams(result, "", extras));
    }

    /**
     * Base keys are put first and extras after, so an extras key such as "portal" replaces the
     * base value. A null request gives an empty ad_id, but result itself must not be null.
     */
    public static HashMap<String, String> resultParams(AdResult result, String portal, Map<String, String> extras) {
        HashMap<String, String> params = new HashMap<>();
        params.put("unit_id", result.getUnitId());
        params.put("source", result.getSourceName());
        params.put("ad_id", result.request == null ? "" : result.request.adId);
        params.put("load_portal", result.getStringOr("load_portal", ""));
        params.put("portal", portal);
        if (extras != null) {
            params.putAll(extras);
        }
        return params;
    }
}
