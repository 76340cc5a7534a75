/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 */
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;
    private final String label;
    private final int amount;

    MoPubReward(boolean successful, String label, int amount) {
        this.successful = successful;
        this.label = label;
        this.amount = amount;
    }

    /** Made by the stand-in rewarded videos when a video plays to its end. */
    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(true, label, amount);
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "MoPubReward{" + label + " x" + amount + ", successful=" + successful + "}";
    }
}
