package shareit.ad.layer;

import shareit.ad.config.AdRequest2;
import shareit.ad.config.AdResult;

/**
 * A loaded ad that also tells its ad source: the request prefix (e.g. "unityadsitl") that the
 * single-instance source lists name.
 */
public class AdDetail extends AdResult {

    public AdDetail(AdRequest2 request, long expireMs, Object ad, String adKey) {
        super(request, expireMs, ad, adKey);
    }

    public String getPrefix() {
        return request.prefix;
    }
}
