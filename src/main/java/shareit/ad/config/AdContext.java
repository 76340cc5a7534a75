package shareit.ad.config;

import android.content.Context;

import com.talnero.common.lang.ObjectStore;

/**
 * What a loader is built with: the application context and the layer config.
 */
public class AdContext {

    /**
     * Not stored: each call returns what ObjectStore holds at that moment.
     */
    public Context getContext() {
        return ObjectStore.getContext();
    }

    public AdConfig getAdConfig() {
        return AdConfig.getInstance();
    }
}
