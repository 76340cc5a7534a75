/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. One served ad of a zone.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private static int sNextId = 1;

    private final String zoneId;
    private final AppLovinAdSize size;
    private final long adId;

    public AppLovinAd(String zoneId, AppLovinAdSize size) {
        this.zoneId = zoneId;
        this.size = size;
        synchronized (AppLovinAd.class) {
            this.adId = sNextId++;
        }
    }

    @Override
    public String toString() {
        return "AppLovinAd[" + adId + ", zone=" + zoneId + ", " + size + "]";
    }
}
