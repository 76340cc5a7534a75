package shareit.ad.config;

import java.util.Map;

/**
 * Show events of one AdResult. onAdExtraEvent codes: 2 interstitial closed, 3 rewarded ad closed,
 * 4 reward granted.
 */
public interface AdActionListener {
    void onAdClicked(String layerId, AdResult result);

    void onAdImpression(String layerId, AdResult result);

    void onAdExtraEvent(int event, String layerId, AdResult result, Map<String, Object> extras);
}
