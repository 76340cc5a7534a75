/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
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
