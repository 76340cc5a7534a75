/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    /**
     * Shows the spot's ad once: impression, then each video controller's completion, then
     * dismissal, on the main thread. A spot with no ready ad enters the error state instead.
     */
    public void show(Context context) {
        final InneractiveAdSpot spot = adSpot;
        final InneractiveFullscreenAdEventsListener listener = eventsListener;
        if (spot == null || !spot.isReady()) {
            InneractiveAdSpot.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onAdEnteredErrorState(spot, new AdDisplayError("no ready ad to show"));
                }
            });
            return;
        }
        spot.consume();
        // All events fire at once with no screen, clicks or progress, while Fyber plays the ad in
        // its own activity.
        InneractiveAdSpot.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdImpression(spot);
                for (InneractiveFullscreenVideoContentController video : contentControllers) {
                    if (video.eventsListener != null)
                        video.eventsListener.onCompleted();
                }
                if (listener != null)
                    listener.onAdDismissed(spot);
            }
        });
    }
}
