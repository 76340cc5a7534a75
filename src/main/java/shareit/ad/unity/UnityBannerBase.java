package shareit.ad.unity;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class UnityBannerBase extends BaseAdLoader {

    public UnityBannerBase(AdContext adContext) {
        super(adContext);

        // Fixed source id and retry intervals every Unity banner loader built on this base starts
        // with.
        sourceName = "unityads";
        retryIntervals = "1000, 2000";
    }
}
