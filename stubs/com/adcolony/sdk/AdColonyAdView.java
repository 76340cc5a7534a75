/* Stand-in for the AdColony SDK (only the members this project calls; see AdColony.java). */
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A plain banner view: its first time on screen is reported as opened, a tap on it as a click. */
public class AdColonyAdView extends FrameLayout {
    final String zoneId;
    final AdColonyAdViewListener listener;
    private boolean opened;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        TextView text = new TextView(context);
        text.setText("AdColony banner " + zoneId);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdColonyAdView.this.listener.onClicked(AdColonyAdView.this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!opened) {
            opened = true;
            listener.onOpened(this);
        }
    }
}
