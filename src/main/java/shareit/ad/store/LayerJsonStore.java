package shareit.ad.store;

import android.text.TextUtils;

import shareit.ad.cloud.CloudConfig;

/**
 * Layer configs by layer id: the first layer_config entry whose pos_id the id holds.
 */
public class LayerJsonStore {

    public static boolean hasLayer(String layerId) {
        // Null and "" both count as no layer.
        return !TextUtils.isEmpty(getLayerJson(layerId));
    }

    public static String getLayerJson(String layerId) {
        return CloudConfig.findLayerConfig(layerId);
    }
}
