package shareit.ad.init;

import com.talnero.common.appertizers.Logger;

/**
 * The networks AdSourceInitializer starts, one entry per network: its name (the app_key key), its
 * helper class (static initialize(Application), setTestingMode(Context), and initialize(Activity)
 * when it waits for an activity), the SDK classes that must be present, and whether it waits for
 * the host's activity.
 */
public enum AdSource {
    APPLOVIN("AppLovin", "com.talnero.ads.loader.helper.AppLovinHelper", new String[]{"com.applovin.sdk.AppLovinSdk"}, false),
    FYBER("Fyber", "com.talnero.ads.loader.helper.FyberHelper", new String[]{"com.fyber.inneractive.sdk.external.InneractiveAdManager"}, false),
    IRONSOURCE("IronSource", "com.talnero.ads.loader.helper.IronSourceHelper", new String[]{"com.ironsource.mediationsdk.IronSource"}, false),
    MOPUB("Mopub", "com.talnero.ads.loader.helper.MopubHelper", new String[]{"com.mopub.common.MoPub"}, false),
    ADCOLONY("AdColony", "com.talnero.ads.loader.helper.AdColonyHelper", new String[]{"com.adcolony.sdk.AdColony"}, false),
    FACEBOOK("Fb", "com.talnero.ads.loader.helper.FacebookHelper", new String[]{"com.facebook.ads.AudienceNetworkAds"}, false),
    ADMOB("AdMob", "com.talnero.ads.loader.helper.AdMobHelper", new String[]{"com.google.android.gms.ads.MobileAds"}, false),
    /**
     * Every entry has waitForActivity false, so no network waits for the host's activity.
     */
    UNITYADS("UnityAds", "com.talnero.ads.loader.helper.UnityAdsHelper", new String[]{"com.unity3d.ads.UnityAds"}, false);

    /**
     * This field does not change Enum.name(): FACEBOOK.name() is "FACEBOOK", while this field is
     * "Fb".
     */
    public final String name;
    public final String className;
    public final String[] requiredClasses;
    public final boolean waitForActivity;
    /**
     * Both flags start false; volatile so a write on one thread is seen by others.
     */
    public volatile boolean initialized;
    public volatile boolean supported;

    AdSource(String name, String className, String[] requiredClasses, boolean waitForActivity) {
        this.name = name;
        this.className = className;
        this.requiredClasses = requiredClasses;
        this.waitForActivity = waitForActivity;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public void report(boolean succeeded) {
        // Only logs; the outcome is not stored.
        Logger.d("AD.InitHelper", name + " init " + (succeeded ? "succeeded" : "failed") + (waitForActivity ? ", waits for activity" : ""));
    }
}
