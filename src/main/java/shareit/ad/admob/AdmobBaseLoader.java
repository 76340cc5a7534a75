/*
 * Base for AdMob loaders: each subclass starts with source name "admob" and priority 6.
 */
package shareit.ad.admob;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class AdmobBaseLoader extends BaseAdLoader {

    public AdmobBaseLoader(AdContext context) {
        super(context);
        sourceName = "admob";
        priority = 6;
    }
}
