/*
 * Stand-in for the IronSource mediation SDK: only the members this project calls, written from its
 * callers. No ad service is contacted: a load answers with an ad, or with an error for an empty
 * placement; a shown ad fires opened, then rewarded (rewarded video) and closed.
 */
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
    final ISBannerSize size;
    BannerListener bannerListener;
    String placementId;
    boolean loaded;
    private boolean presented;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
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
        this.placementId = placementId;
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
        if (loaded && !presented && isAttachedToWindow() && bannerListener != null) {
            presented = true;
            bannerListener.onBannerAdScreenPresented();
        }
    }
}
