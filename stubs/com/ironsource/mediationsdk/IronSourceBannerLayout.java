/* Stand-in for the IronSource mediation SDK (only the members this project calls; see IronSource.java). */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * A plain banner view: once loaded, its first time on screen is reported as presented and a tap
 * on it as a click.
 */
public class IronSourceBannerLayout extends FrameLayout {
    BannerListener bannerListener;
    boolean loaded;
    private boolean presented;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && bannerListener != null)
                    bannerListener.onBannerAdClicked();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    void showAd(String placementId) {
        this.loaded = true;
        TextView text = new TextView(getContext());
        text.setText("IronSource banner " + placementId);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presentIfShown();
    }

    void presentIfShown() {
        // This fires on the banner's first showing, while in IronSource it marks full-screen
        // content opened by a tap.
        if (loaded && !presented && isAttachedToWindow() && bannerListener != null) {
            presented = true;
            bannerListener.onBannerAdScreenPresented();
        }
    }
}
