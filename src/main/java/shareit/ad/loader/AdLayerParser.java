/*
 * Builds an AdLayer from a startup string by looking up its "layer" value, and returns null when
 * the string or that value is empty.
 */
package shareit.ad.loader;

import android.text.TextUtils;

import shareit.ad.layer.AdLayer;

public class AdLayerParser {
    public static AdLayer parseLayerInfo(String startupInfo) {
        if (TextUtils.isEmpty(startupInfo)) {
            return null;
        }
        String layerValue = FeedStringUtils.findValue(startupInfo, FeedStringUtils.LAYER_KEY);
        if (TextUtils.isEmpty(layerValue)) {
            return null;
        }
        // For a layer value "a1", the feed key becomes "feed_layer_a1"; the whole startup string
        // is also passed into the layer.
        return new AdLayer(FeedStringUtils.LAYER_KEY, FeedStringUtils.buildFeedKey(layerValue, FeedStringUtils.LAYER_KEY), layerValue, 10, startupInfo);
    }
}
