/*
 * Builds the parameter maps of load-side ad events and sends each through Stats.onEvent with the
 * application context from ObjectStore. The short reportCacheCheck form passes no layer and no
 * result, so only the unit, cache answer, type, reason, portal and extra go out. allItemsUsed
 * checks a layer's loaded entries before it reports anything.
 */
package shareit.ad.stats;

import android.text.TextUtils;

import com.talnero.ads.ad.InterstitialAd;
import com.talnero.ads.ad.RewardedAd;
import com.talnero.analytics.Stats;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;

import java.util.HashMap;

import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;
import shareit.ad.layer.AdLayer;
import shareit.ad.layer.LoadedItems;

/**
 * Load-side ad events: cache checks (AD_CacheCheck, with the reason of the answer), the rewarded
 * badge (AD_RewardedBadge) and layers whose items were all tried (AD_LayerItemsUsed).
 */
public class AdLoadStats {
    public static final String TAG = "AD.Stats";

    /**
     * With a null result the ad_id, source and layer_type keys are left out of the event.
     */
    public static void reportCacheCheck(String unitId, boolean hasCache, int adType, String reason, String portal, String extra) {
        reportCacheCheck(null, null, unitId, hasCache, adType, reason, portal, extra);
    }

    public static void reportCacheCheck(AdLayer layer, AdResult result, String unitId, boolean hasCache, int adType,
                                        String reason, String portal, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("unit_id", unitId);
        params.put("has_cache", String.valueOf(hasCache));
        // Interstitial and rewarded types go out as "itl" and "rwd"; any other type is sent as its
        // number, so 3 becomes "3".
        params.put("ad_type", adType == InterstitialAd.TYPE_AD ? "itl" : adType == RewardedAd.TYPE_AD ? "rwd" : String.valueOf(adType));
        params.put("reason", reason);
        params.put("portal", portal);
        // A null or empty extra adds no key, so the event never carries an empty extra field.
        if (!TextUtils.isEmpty(extra)) {
            params.put("extra", extra);
        }
        // The request is checked as well as the result because adId is read from the request.
        if (result != null && result.request != null) {
            params.put("ad_id", result.request.adId);
            params.put("source", result.getSourceName());
            params.put("layer_type", result.getStringOr("layer_type", ""));
        }
        Logger.d(TAG, "#reportCacheCheck " + params);
        Stats.onEvent(ObjectStore.getContext(), "AD_CacheCheck", params);
    }

    public static void reportRewardedBadge(String scene, String subPortal) {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("sub_portal", subPortal);
        Stats.onEvent(ObjectStore.getContext(), "AD_RewardedBadge", params);
    }

    /**
     * True, and reported, once every item of the layer was tried in a load.
     */
    public static boolean allItemsUsed(AdLayer layer, LoadedItems items) {
        // Each entry must carry a non-empty layerSid; the first empty one returns false at once
        // and nothing is reported. An empty entries list passes the loop, so it reports a count of
        // 0 and returns true.
        for (AdRequest2 entry : items.entries) {
            if (TextUtils.isEmpty(entry.layerSid)) {
                return false;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("layer_id", layer.layerId);
        params.put("count", String.valueOf(items.entries.size()));
        Stats.onEvent(ObjectStore.getContext(), "AD_LayerItemsUsed", params);
        return true;
    }
}
