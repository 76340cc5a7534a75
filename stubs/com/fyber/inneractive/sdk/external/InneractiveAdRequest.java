/*
 * Stand-in for the Fyber (Inneractive) SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a request answers with an ad, or with an error for an empty
 * spot id; a shown ad fires its impression, then completion (video) and dismissal.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    final String spotId;
    String keywords;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
