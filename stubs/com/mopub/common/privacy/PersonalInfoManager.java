/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 */
package com.mopub.common.privacy;

/** Keeps the consent the app grants or revokes. */
public class PersonalInfoManager {
    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    /** Read by the example host and tests to show the consent the SDK was given. */
    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}
