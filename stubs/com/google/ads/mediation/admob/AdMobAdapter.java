/*
 * Stand-in for the Google Mobile Ads SDK (not the real SDK; ad services are not rebuilt): the AdMob
 * adapter class, used only as the key of its network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
