/* Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    /**
     * Consent is dropped here; the real SDK stores it.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
