/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * SDK settings. Test mode is only kept.
 */
package com.facebook.ads;

public class AdSettings {
    static volatile boolean testMode;

    public static void setTestMode(boolean testMode) {
        AdSettings.testMode = testMode;
    }
}
