/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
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
