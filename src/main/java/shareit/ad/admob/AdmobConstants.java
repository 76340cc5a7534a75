package shareit.ad.admob;

/**
 * AdMob's further ad type names, disabled with the rest of AdMob's in custom mode.
 */
public class AdmobConstants {
    public static final String ADMOB_TYPE_1 = "admobbanner-320x50";
    public static final String ADMOB_TYPE_2 = "admobbanner-300x250";
    public static final String ADMOB_TYPE_3 = "admobnative";
    public static final String ADMOB_TYPE_4 = "admob-custom-banner";
    public static final String ADMOB_TYPE_5 = "admob-app-install";
    public static final String ADMOB_TYPE_6 = "admob-content-ad";
    public static final String ADMOB_TYPE_7 = "admobinterstitial";
}
