/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls. Verbose
 * logging is taken and not kept.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verboseLogging) {
    }
}
