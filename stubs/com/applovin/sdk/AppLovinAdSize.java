/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here.
 */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50, "BANNER");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize(-1, -1, "INTER");

    final int width;
    final int height;
    private final String label;

    private AppLovinAdSize(int width, int height, String label) {
        this.width = width;
        this.height = height;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
