/*
 * Stand-in for the AppLovin SDK (not the real SDK): only the members the ad module calls, so its
 * AppLovin loaders run here. The banner is a plain View: loadNextAd fills it with an ad of its zone
 * (or fails with 204 for an empty zone); it reports the ad displayed while it is attached to a
 * window and hidden when it is taken off. A tap on a filled view is reported as a click. It is
 * never opened full screen, so that listener is not kept.
 */
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private final AppLovinAdSize size;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.size = size;
        this.zoneId = zoneId;
        setBackgroundColor(Color.rgb(0x30, 0x70, 0xC0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null && clickListener != null)
                    clickListener.adClicked(ad);
            }
        });
    }

    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().load(zoneId, size, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (loadListener != null)
                    loadListener.adReceived(received);
                if (isAttachedToWindow() && displayListener != null)
                    displayListener.adDisplayed(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null)
                    loadListener.failedToReceiveAd(errorCode);
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && displayListener != null)
            displayListener.adDisplayed(ad);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ad != null && displayListener != null)
            displayListener.adHidden(ad);
    }

    @Override
    public String toString() {
        return "AppLovinAdView[zone=" + zoneId + ", " + size + ", ad=" + ad + "]";
    }
}
