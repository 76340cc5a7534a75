/*
 * Stand-in for the AdColony SDK: only the members this project calls, written from its callers. No
 * ad service is contacted: a request is filled for a zone id given to configure() and not filled
 * for any other (or an empty) zone; a shown ad fires opened, then the reward (when a reward
 * listener was set before the show) and closed.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String gdprConsentString;
    boolean gdprRequired;

    public AdColonyAppOptions() {
    }

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        this.gdprConsentString = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }
}
