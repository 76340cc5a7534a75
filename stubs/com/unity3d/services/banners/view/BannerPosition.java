/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): where a banner
 * sits.
 */
package com.unity3d.services.banners.view;

/**
 * Only CENTER here; the Unity Ads enum also defines top and bottom positions.
 */
public enum BannerPosition {
    CENTER
}
