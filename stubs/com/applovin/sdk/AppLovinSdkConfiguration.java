/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. What initializeSdk hands back.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final boolean verbose;

    public AppLovinSdkConfiguration(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration[verbose=" + verbose + "]";
    }
}
