/* Stand-in for the MoPub SDK (only the members this project calls; see MoPub.java). */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A plain banner view; a tap on a loaded banner is a click. */
public class MoPubView extends FrameLayout {
    /**
     * Autorefresh, keywords and ad size are ignored, so the banner never reloads by itself and
     * fills its parent whatever size is set. Each successful loadAd() swaps in a gray text label,
     * and onBannerExpanded and onBannerCollapsed never fire.
     */
    public enum MoPubAdSize {
        HEIGHT_50
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    String adUnitId;
    BannerAdListener bannerAdListener;
    boolean loaded;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && bannerAdListener != null)
                    bannerAdListener.onBannerClicked(MoPubView.this);
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setKeywords(String keywords) {
    }

    public void setAdSize(MoPubAdSize size) {
    }

    /** Answers on the main thread: an ad for any ad unit id, NO_FILL for an empty one. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (bannerAdListener != null)
                        bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("MoPub banner " + adUnitId);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                loaded = true;
                if (bannerAdListener != null)
                    bannerAdListener.onBannerLoaded(MoPubView.this);
            }
        });
    }
}
