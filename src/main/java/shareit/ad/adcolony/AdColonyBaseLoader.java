/*
 * Shared base for AdColony loaders that gives each subclass the "adcolony" source name and
 * retry-interval string.
 */
package shareit.ad.adcolony;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class AdColonyBaseLoader extends BaseAdLoader {
    public AdColonyBaseLoader(AdContext adContext) {
        super(adContext);
        // Subclasses inherit these values through this constructor; the banner loader extends
        // BaseAdLoader directly and does not get them.
        this.sourceName = "adcolony";
        this.retryIntervals = "1000, 2000";
    }
}
