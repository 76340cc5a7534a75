package shareit.ad.admob;

/**
 * AdMob's further ad type names, disabled with the rest of AdMob's in custom mode.
 */
public class AdmobConstants {
    /**
     * The size is part of the name, so each banner size is a separate type.
     */
    public static final String ADMOB_BANNER_320X50 = "admobbanner-320x50";
    public static final String ADMOB_BANNER_300X250 = "admobbanner-300x250";
    public static final String ADMOB_NATIVE = "admobnative";
    public static final String ADMOB_CUSTOM_BANNER = "admob-custom-banner";
    public static final String ADMOB_APP_INSTALL = "admob-app-install";
    public static final String ADMOB_CONTENT_AD = "admob-content-ad";
    public static final String ADMOB_INTERSTITIAL = "admobinterstitial";
}
