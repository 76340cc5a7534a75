package shareit.ad.config;

import com.talnero.ads.base.AdException;

import java.util.List;

/**
 * Result of loading a layer: the loaded ads, or the last item's error once every item failed.
 */
public class AdGroupLoadListener {
    /**
     * The bodies are empty so that subclasses override only the callbacks they need.
     */
    public void onAdError(String layerId, String adId, String loader, AdException e) {
    }

    public void onAdLoaded(String layerId, List<AdResult> results) {
    }
}
