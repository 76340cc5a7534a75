package shareit.ad.config;

import android.text.TextUtils;

import shareit.ad.loader.AdExtras;

/**
 * One ad item of a layer as a loader gets it: prefix names the network and ad type (e.g.
 * "applovinitl") and picks the loader, placementId is the network's own id (zone, unit, spot),
 * adId is "<prefix>_<placementId>". layerSid marks the layer load the request belongs to.
 */
public class AdRequest2 extends AdExtras {
    public String adId;
    public String prefix;
    public String placementId;
    public String layerSid;

    public AdRequest2(String prefix, String placementId) {
        this.prefix = prefix;
        this.placementId = placementId;
        // Fixed here, e.g. prefix "applovinitl" and placementId "123" give "applovinitl_123".
        // Later changes to prefix or placementId do not update it.
        this.adId = prefix + "_" + placementId;
    }

    /**
     * For logs: the ad id and, once it is loading, its layer load.
     */
    public String getKey() {
        // For example "applovinitl_123@s1". A null or empty layerSid gives the bare adId.
        return TextUtils.isEmpty(layerSid) ? adId : adId + "@" + layerSid;
    }

    @Override
    public String toString() {
        return "AdRequest2[" + getKey() + "]";
    }
}
