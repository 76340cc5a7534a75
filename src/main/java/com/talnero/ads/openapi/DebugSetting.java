package com.talnero.ads.openapi;

/**
 * The ad debug switch: while it is on, AdLogger logs in release builds too and ShareItAd puts the
 * network SDKs in testing mode at start.
 */
public class DebugSetting {
    /**
     * Plain static; set it before ShareItAd.init, whose task reads it once.
     */
    public static boolean debugModeForAd = false;

    public static boolean isDebugModeForAd() {
        return debugModeForAd;
    }
}
