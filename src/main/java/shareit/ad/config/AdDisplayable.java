package shareit.ad.config;

/**
 * A loaded interstitial (ITL) as its loader hands it out.
 */
public interface AdDisplayable {
    void show();

    /**
     * AdResult.isValid relies on this, so false makes the result invalid even before expiry.
     */
    boolean isReady();

    Object getAd();
}
