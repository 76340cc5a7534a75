/* Stand-in for the AdColony SDK (only the members this project calls; see AdColony.java). */
package com.adcolony.sdk;

/** One filled full-screen ad; it expires once it has been shown. */
public class AdColonyInterstitial {
    final String zoneId;
    final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Shows the ad once: opened, the reward to the reward listener set before this show (if any),
     * then closed, on the main thread.
     */
    public boolean show() {
        if (expired)
            return false;
        expired = true;
        final AdColonyRewardListener rewardListener = AdColony.takeRewardListener();
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onOpened(AdColonyInterstitial.this);
                if (rewardListener != null)
                    rewardListener.onReward(new AdColonyReward(zoneId, "reward", 1));
                if (listener != null)
                    listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    @Override
    public String toString() {
        return "AdColonyInterstitial{" + zoneId + "}";
    }
}
