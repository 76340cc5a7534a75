/*
 * Common base for Fyber loaders; it sets the source name to "fyber".
 */
package shareit.ad.fyber;

import shareit.ad.config.AdContext;
import shareit.ad.loader2.BaseAdLoader;

public abstract class FyberBaseLoader extends BaseAdLoader {

    public FyberBaseLoader(AdContext context) {
        super(context);
        sourceName = "fyber";
    }
}
