/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. What initializeSdk hands back; the ad module reads nothing from it.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
