package shareit.ad.layer;

import shareit.ad.loader.AdExtras;
import shareit.ad.manager.AdWrapperCache;

/**
 * One ad unit as a load asks for it: layerId is the prefixed id ("ad:layer_<unit>") the layer
 * config is found by, placement the game's unit id, adType the kind of ad asked for ("itl", "rwd",
 * "banner-320x50"). Its extras (load portal, layer type) go with every request of the load.
 */
public class AdLayer extends AdExtras {
    public String adTypeName;
    public String adUnitId;
    public String placement;
    /**
     * startPreload skips while the layer holds this many usable ads; 0 or less skips every
     * preload.
     */
    public int maxCount;
    public String layerId;
    /**
     * Null until setAdType; it is used only in logs.
     */
    public String adType;

    public AdLayer(String adTypeName, String adUnitId, String placement, int maxCount, String layerId) {
        this.adTypeName = adTypeName;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.maxCount = maxCount;
        this.layerId = layerId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * Forgets a preload still running for this layer, so the next preload starts a new one.
     */
    public void resetLoadState() {
        // Only the mark goes. A load already running still saves its ads to the cache when it
        // answers.
        AdWrapperCache.preloadingLayers.remove(layerId);
    }

    @Override
    public String toString() {
        return "AdLayer[" + layerId + ", " + adType + "]";
    }
}
