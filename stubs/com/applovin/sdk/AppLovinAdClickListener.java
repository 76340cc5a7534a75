/* Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
