/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    /** the request names no spot */
    INVALID_INPUT,
    /** the spot was destroyed before its answer came */
    SPOT_DESTROYED
}
