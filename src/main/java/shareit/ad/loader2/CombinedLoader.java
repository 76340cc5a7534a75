/*
 * Serves as the base for a loader bound to one ad layer request. The constructor takes that
 * layer's configured items from the ad context. Subclasses handle start, results, loads and
 * errors, while this class checks item membership, placement match and whether every item has been
 * used.
 */
package shareit.ad.loader2;

import android.text.TextUtils;

import com.talnero.ads.base.AdException;
import com.talnero.common.appertizers.Logger;

import shareit.ad.config.AdContext;
import shareit.ad.config.AdResult;
import shareit.ad.layer.AdLayer;
import shareit.ad.layer.LoadedItems;
import shareit.ad.stats.AdLoadStats;

public abstract class CombinedLoader {
    public LoaderContext host;
    public AdContext adContext;
    public AdLayer request;
    public boolean done = false;
    public LoadedItems items;

    public CombinedLoader(LoaderContext loaderContext, AdLayer request) {
        host = loaderContext;
        this.request = request;
        adContext = loaderContext.getAdContext();
        items = adContext.getAdConfig().getLayerInfo(request.layerId);
    }

    public abstract void onStart();

    public abstract void onResult(AdResult result);

    public abstract void onAdLoaded(AdLayer request);

    public abstract void onError(String placementId, String errorMsg, AdException error);

    public boolean hasItem(String sid, String adId) {
        return items.findItem(sid, adId) != null;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean matchesPlacement() {
        // Reload the cached items if none were present yet
        if (this.items.entries.isEmpty()) {
            // The items are re-fetched only when empty, so entries missing at construction can be
            // picked up later.
            this.items = this.adContext.getAdConfig().getLayerInfo(this.request.layerId);
        }

        // An empty request placement matches any layer; otherwise case is ignored, so "Banner"
        // matches "banner".
        return TextUtils.isEmpty(this.request.getPlacement()) || this.request.getPlacement().equalsIgnoreCase(this.items.getPlacement());
    }

    public void statsAllUsedItems() {
        Logger.d("AD.Loader.Combined", this.request.layerId + "#tryToStatsForAllUsedItem hasLoadingItem = " + this.items.hasLoadingItem());
        // While any item is still loading, the used-items check is skipped, so the host is told
        // only once loading settles.
        if (this.items.hasLoadingItem()) {
            return;
        }

        boolean all = AdLoadStats.allItemsUsed(this.request, this.items);

        if (all) {
            host.onAllItemsUsed(request.layerId);
        }
    }

    public AdLayer getRequest() {
        return request;
    }
}
