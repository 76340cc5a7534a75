package shareit.ad.config;

/**
 * A loaded rewarded ad (RWD) as its loader hands it out.
 */
public interface AdInstance {
    void show();

    /**
     * AdResult.isValid relies on this, so false makes the result invalid even before expiry.
     */
    boolean isReady();

    Object getAd();
}
