package shareit.ad.ironsource;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

/**
 * Shared base for the interstitial and rewarded loaders; it only presets the source name and
 * retry intervals.
 */
public abstract class AbstractIronSourceLoader extends BaseAdLoader {

    public AbstractIronSourceLoader(AdContext ad) {
        super(ad);
        sourceName = "ironsource";
        retryIntervals = "1000, 2000";
    }
}
