/* Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
