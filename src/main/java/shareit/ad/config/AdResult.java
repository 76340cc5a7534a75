package shareit.ad.config;

import shareit.ad.loader.AdExtras;

/**
 * One loaded ad: the request it answers, the network object to show (an AdDisplayable, AdInstance
 * or AdViewProvider) and the key its loader reports events under. It stays usable for expireMs
 * after loading.
 */
public class AdResult extends AdExtras {
    public AdRequest2 request;
    public Object ad;
    public String adKey;
    public long loadedTime;
    public long expireTime;
    /** Set by the loader that delivered it. */
    public String sourceName;
    /** Set by the cache: the layer it was loaded for. */
    public String layerId;
    /** Set by AdWrapperCache.setAdActionListener before the ad is shown. */
    public AdActionListener actionListener;
    public boolean rewarded;

    public AdResult(AdRequest2 request, long expireMs, Object ad, String adKey) {
        this.request = request;
        this.ad = ad;
        this.adKey = adKey;
        // Uses the wall clock, so changing the device clock moves the expiry.
        this.loadedTime = System.currentTimeMillis();
        // Counted from construction, e.g. an expireMs of 3600000 expires one hour after loading.
        this.expireTime = loadedTime + expireMs;
        // the request's extras (load portal, layer type, start time) travel with the result
        putAll(request);
    }

    public Object getAd() {
        return ad;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    /**
     * Not expired yet.
     */
    public boolean isReady() {
        return System.currentTimeMillis() < expireTime;
    }

    /**
     * Loaded, not expired, and for a full-screen ad not shown yet.
     */
    public boolean isValid() {
        // Without an ad object the result is invalid regardless of expiry.
        if (!isLoaded() || !isReady()) {
            return false;
        }
        if (ad instanceof AdDisplayable) {
            return ((AdDisplayable) ad).isReady();
        }
        if (ad instanceof AdInstance) {
            return ((AdInstance) ad).isReady();
        }
        // Other ads, such as view providers, stay valid until expiry no matter how often they are
        // shown.
        return true;
    }

    public String getUnitId() {
        return getString("unitId");
    }

    public String getSourceName() {
        return sourceName;
    }

    @Override
    public String toString() {
        return "AdResult[" + (request == null ? "" : request.getKey()) + ", " + sourceName + "]";
    }
}
