/*
 * Stand-in for the Facebook Audience Network SDK (not the real SDK; ad services are not rebuilt):
 * the ad type the listeners are handed. Written from the SDK's callers in this project.
 */
package com.facebook.ads;

public interface Ad {
}
