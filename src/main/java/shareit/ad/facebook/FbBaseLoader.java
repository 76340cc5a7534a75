package shareit.ad.facebook;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

/**
 * Common base for the Facebook loaders, which all share source "fb" and priority 6.
 */
public abstract class FbBaseLoader extends BaseAdLoader {
    public FbBaseLoader(AdContext adContext) {
        super(adContext);
        this.priority = 6;
        this.sourceName = "fb";
    }
}
