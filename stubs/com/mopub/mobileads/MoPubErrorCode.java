/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_INVALID_STATE,
    NO_CONNECTION,
    INTERNAL_ERROR,
    NO_FILL,
    NETWORK_NO_FILL,
    SERVER_ERROR,
    WARMUP,
    VIDEO_NOT_AVAILABLE
}
