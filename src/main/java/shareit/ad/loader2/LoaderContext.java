package shareit.ad.loader2;

import shareit.ad.config.AdContext;

/**
 * What a CombinedLoader runs in.
 */
public interface LoaderContext {
    AdContext getAdContext();

    void onAllItemsUsed(String layerId);
}
