/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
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
