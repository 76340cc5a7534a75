/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * SDK settings. Nothing here reads test mode, so it is not kept.
 */
package com.facebook.ads;

public class AdSettings {
    /**
     * Ignored here, unlike the real SDK, which serves test ads in test mode.
     */
    public static void setTestMode(boolean testMode) {
    }
}
