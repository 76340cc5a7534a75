/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG, NONE
    }
}
