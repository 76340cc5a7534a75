/* Stand-in for the Fyber (Inneractive) SDK (only the members this project calls; see InneractiveAdSpot.java). */
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        this.eventsListener = listener;
    }

    /**
     * Puts a plain banner view into the container; its first time on screen is the impression and
     * a tap on it is a click, while its spot is not destroyed.
     */
    public void bindView(ViewGroup container) {
        final InneractiveAdSpot spot = adSpot;
        TextView view = new TextView(container.getContext());
        view.setText("Fyber banner " + (spot == null ? "" : spot.getLocalUniqueId()));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            boolean seen;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!seen && eventsListener != null && (spot == null || !spot.isDestroyed())) {
                    seen = true;
                    eventsListener.onAdImpression(spot);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsListener != null && (spot == null || !spot.isDestroyed()))
                    eventsListener.onAdClicked(spot);
            }
        });
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
