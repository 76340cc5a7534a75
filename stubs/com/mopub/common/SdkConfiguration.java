/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class SdkConfiguration {
    final String adUnitId;
    final MoPubLog.LogLevel logLevel;
    final boolean legitimateInterestAllowed;
    final Map<String, Map<String, String>> mediatedNetworks;

    SdkConfiguration(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.logLevel = builder.logLevel;
        this.legitimateInterestAllowed = builder.legitimateInterestAllowed;
        this.mediatedNetworks = new HashMap<>(builder.mediatedNetworks);
    }

    public static class Builder {
        final String adUnitId;
        MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.NONE;
        boolean legitimateInterestAllowed;
        final Map<String, Map<String, String>> mediatedNetworks = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            this.logLevel = level;
            return this;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            this.legitimateInterestAllowed = allowed;
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClass, Map<String, String> config) {
            mediatedNetworks.put(adapterClass, config);
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
