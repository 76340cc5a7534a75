/*
 * Abstract base for MoPub loaders that sets sourceName to "mopub" for each subclass.
 */
package shareit.ad.mopub;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class MopubBaseLoader extends BaseAdLoader {

    public MopubBaseLoader(AdContext context) {
        super(context);

        sourceName = "mopub";
    }
}
