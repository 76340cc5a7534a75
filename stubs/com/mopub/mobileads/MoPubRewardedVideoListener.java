/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoStarted(String adUnitId);

    void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoClicked(String adUnitId);

    void onRewardedVideoClosed(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
