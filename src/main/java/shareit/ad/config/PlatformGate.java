package shareit.ad.config;

import android.text.TextUtils;

import shareit.ad.cloud.CloudConfig;
import shareit.ad.init.AdSourceInitializer;

/**
 * Which networks the host bundles. A host that leaves out AdMob, Facebook or MoPub runs in custom
 * mode, where AdConfig disables the types of the missing networks; the layer type is enabled while
 * a layer config is there.
 */
public class PlatformGate {
    /**
     * Built when the class loads, so the flags reflect class presence and layer config at that
     * moment.
     */
    private static final PlatformGate sInstance = new PlatformGate();

    public boolean admobEnabled;
    public boolean facebookEnabled;
    public boolean mopubEnabled;
    public boolean layerEnabled;

    public PlatformGate() {
        refresh();
    }

    public static PlatformGate instance() {
        return sInstance;
    }

    public void refresh() {
        admobEnabled = AdSourceInitializer.isClassesAvailable("com.google.android.gms.ads.InterstitialAd");
        facebookEnabled = AdSourceInitializer.isClassesAvailable("com.facebook.ads.AudienceNetworkAds");
        mopubEnabled = AdSourceInitializer.isClassesAvailable("com.mopub.common.MoPub");
        // Read once per refresh: a layer config that arrives later shows here only after refresh()
        // runs again.
        layerEnabled = !TextUtils.isEmpty(CloudConfig.getLayerConfig());
    }

    public boolean isCustomMode() {
        // True when any one of the three networks is missing; layerEnabled plays no part.
        return !(admobEnabled && facebookEnabled && mopubEnabled);
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }

    public boolean isMopubEnabled() {
        return mopubEnabled;
    }

    public boolean isLayerEnabled() {
        return layerEnabled;
    }
}
