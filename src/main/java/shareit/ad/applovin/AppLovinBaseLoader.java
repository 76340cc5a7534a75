/*
 * Base for AppLovin loaders: each subclass starts with source name "applovin" and retry intervals
 * "1000, 2000".
 */
package shareit.ad.applovin;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class AppLovinBaseLoader extends BaseAdLoader {

    public AppLovinBaseLoader(AdContext context) {
        super(context);
        sourceName = "applovin";
        retryIntervals = "1000, 2000";
    }
}
