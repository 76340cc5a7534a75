package shareit.ad.layer;

import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

/**
 * A loaded ad that also tells its ad source: the request prefix (e.g. "unityadsitl") that the
 * single-instance source lists name. BaseAdLoader hands every loaded ad on as one.
 */
public class AdDetail extends AdResult {

    public AdDetail(AdRequest2 request, long expireMs, Object ad, String adKey) {
        super(request, expireMs, ad, adKey);
    }

    /**
     * The same loaded ad, with its load time, expiry and extras.
     */
    public AdDetail(AdResult result) {
        // The span is passed only to satisfy the constructor; the fields set below overwrite what
        // it derived, so the copy keeps the source's own times.
        this(result.request, result.expireTime - result.loadedTime, result.ad, result.adKey);
        loadedTime = result.loadedTime;
        expireTime = result.expireTime;
        sourceName = result.sourceName;
        rewarded = result.rewarded;
        // Copies the source's extras onto the copy.
        putAll(result);
    }

    public String getPrefix() {
        return request.prefix;
    }

    /**
     * The network that delivered the ad, as the show listeners report it.
     */
    public String getAdSourceName() {
        return getSourceName();
    }
}
