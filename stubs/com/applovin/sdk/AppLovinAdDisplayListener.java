/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
