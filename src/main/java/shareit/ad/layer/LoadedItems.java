/*
 * Turns one layer config entry into the ordered requests a layer load tries, one per network, and
 * answers lookups over them. AdWrapperCache.LayerLoad takes entries as its items and stamps each
 * with its layerSid before loading, which findItem matches on; hasLoadingItem reads the shared
 * pendingLoads map.
 */
package shareit.ad.layer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import shareit.ad.config.AdRequest2;
import shareit.ad.manager.AdWrapperCache;

/**
 * The ad items of one layer config entry {pos_id, ad_type, network_config: [{name, identity}]},
 * in config order. Each network gives one request: prefix name + ad_type (e.g. "applovinitl"),
 * placement its identity.
 */
public class LoadedItems {
    public List<AdRequest2> entries = new ArrayList<>();
    public String placement;
    public String layerId;

    public LoadedItems(JSONObject json) {
        this(json, null);
    }

    public LoadedItems(JSONObject json, String layerId) {
        this.layerId = layerId;
        this.placement = json.optString("pos_id");
        String adType = json.optString("ad_type");
        JSONArray networks = json.optJSONArray("network_config");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            // Array elements that are not objects are skipped, so they give no request.
            if (network != null) {
                entries.add(new AdRequest2(network.optString("name") + adType, network.optString("identity")));
            }
        }
    }

    public Object findItem(String sid, String adId) {
        for (AdRequest2 entry : entries) {
            // A null sid matches an entry of any layer load.
            if (entry.adId.equals(adId) && (sid == null || sid.equals(entry.layerSid))) {
                return entry;
            }
        }
        return null;
    }

    public String getPlacement() {
        return placement;
    }

    public boolean hasLoadingItem() {
        for (AdRequest2 entry : entries) {
            // A request leaves pendingLoads when its loader answers, so true means one is still
            // out.
            if (AdWrapperCache.pendingLoads.containsKey(entry)) {
                return true;
            }
        }
        return false;
    }
}
