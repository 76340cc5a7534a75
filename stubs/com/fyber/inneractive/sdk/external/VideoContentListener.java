/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onPlayerError();

    void onProgress(int playTime, int totalDuration);

    void onCompleted();
}
