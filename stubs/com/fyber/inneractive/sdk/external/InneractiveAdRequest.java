/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    /**
     * Keywords are dropped here; the real request sends them.
     */
    public void setKeywords(String keywords) {
    }
}
