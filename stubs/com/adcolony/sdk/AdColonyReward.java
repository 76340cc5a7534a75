/*
 * Stand-in for the AdColony SDK: only the members this project calls, written from its callers. No
 * ad service is contacted: a request is filled for a zone id given to configure() and not filled
 * for any other (or an empty) zone; a shown ad fires opened, then the reward (when a reward
 * listener was set before the show) and closed.
 */
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;
    private final String rewardName;
    private final int rewardAmount;

    AdColonyReward(String zoneId, String rewardName, int rewardAmount) {
        this.zoneId = zoneId;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "AdColonyReward{" + zoneId + ": " + rewardName + " x" + rewardAmount + "}";
    }
}
