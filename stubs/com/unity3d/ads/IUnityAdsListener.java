/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): the SDK-wide
 * listener given to UnityAds.initialize.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
