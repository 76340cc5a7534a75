package shareit.ad.base;

import com.talnero.ads.base.AdException;

/**
 * Told when a preload of a layer ends without an ad; loaded ads go to the cache only.
 */
public interface AdPreloadListener {
    void onAdError(String layerId, String adId, String loader, AdException e);
}
