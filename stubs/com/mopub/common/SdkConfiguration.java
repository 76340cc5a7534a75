/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * The builder drops every setting, ad unit id included, and build() returns an empty
 * configuration.
 */
public class SdkConfiguration {
    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            return this;
        }

        public Builder withLegitimateInterestAllowed(boolean allowed) {
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClass, Map<String, String> config) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
