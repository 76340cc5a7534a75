/*
 * Static entry points for banner ads that forward to BannerAdHelper, with preload and the show
 * paths also reporting a stats event. Showing over an activity puts a single FrameLayout with id
 * banner_view as the last child of the activity's content view, sized by BannerAdHelper and pinned
 * top or bottom, then loads the ad into it.
 */
package com.talnero.ads.ad;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talnero.admediation.R;
import com.talnero.ads.loader.helper.BannerAdHelper;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;

import shareit.ad.init.ActivityHolder;
import shareit.ad.loader.AdLogger;
import shareit.ad.stats.AdStatsReporter;

public class BannerAd {
    public static final String TAG = "BannerAd";
    public static final int TOP = Gravity.TOP;
    public static final int BOTTOM = Gravity.BOTTOM;

    public static void preloadBannerAd(String unitId) {
        BannerAdHelper.preloadBannerAd(unitId, false);
        AdStatsReporter.reportCpBannerAd(ObjectStore.getContext(), unitId, "preloadBannerAd");
    }

    /**
     * Uses the top activity from ActivityHolder; when it is null the activity overload still runs,
     * reporting showBanner_activity before startLoadBannerAd returns early, and
     * showBanner_no_activity is reported as well.
     */
    public static void showBanner(final String unitId, final int gravity) {
        AdLogger.logDebug(TAG, "#showBanner unitId = " + unitId + " , " + gravity);
        Activity activity = ActivityHolder.getTopActivity();
        showBanner(unitId, activity, gravity);

        if (activity == null) {
            AdStatsReporter.reportCpBannerAd(ObjectStore.getContext(), unitId, "showBanner_no_activity");
        }
    }

    public static void showBanner(final String unitId, final ViewGroup container) {
        AdLogger.logDebug(TAG, "#showBanner container = " + container);

        BannerAdHelper.loadBannerAd(unitId, container);
        AdStatsReporter.reportCpBannerAd(ObjectStore.getContext(), unitId, "showBanner_view");
    }

    public static void showBanner(final String unitId, final Activity activity, final int gravity) {
        // Any gravity other than BOTTOM is logged as TOP, but the raw value is what reaches the
        // layout.
        String gravityStr = gravity == Gravity.BOTTOM ? "BOTTOM" : "TOP";
        AdLogger.logDebug(TAG, "#showBanner with activity , gravity = " + gravityStr);

        AdStatsReporter.reportCpBannerAd(ObjectStore.getContext(), unitId, "showBanner_activity");

        // Views may only be changed on the main thread, so calls from other threads are handed to
        // a TaskHelper UI task.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            TaskHelper.exec(new TaskHelper.UITask() {
                @Override
                public void callback(Exception e) {
                    startLoadBannerAd(activity, gravity, unitId);
                }
            });
        } else {
            startLoadBannerAd(activity, gravity, unitId);
        }

    }

    public static void hiddenBannerAd() {
        AdLogger.logDebug(TAG, "#hiddenBannerAd");
        BannerAdHelper.hiddenBannerAd();
    }

    /**
     * The existing container is reused if present. Removing and then adding it at index childCount
     * places it last, above the other content; removeView does nothing for a new container.
     * Example: gravity BOTTOM gives BOTTOM | CENTER_HORIZONTAL, centred at the bottom.
     */
    public static void startLoadBannerAd(Activity hostActivity, int gravity, String unitId) {
        if (hostActivity == null) {
            return;
        }
        FrameLayout contentView = hostActivity.findViewById(android.R.id.content);
        FrameLayout bannerView = contentView.findViewById(R.id.banner_view);
        if (bannerView == null) {
            bannerView = new FrameLayout(hostActivity);
            bannerView.setId(R.id.banner_view);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (BannerAdHelper.getBannerAdWidth(), BannerAdHelper.getBannerAdHeight());
        layoutParams.gravity = gravity | Gravity.CENTER_HORIZONTAL;
        contentView.removeView(bannerView);
        contentView.addView(bannerView, contentView.getChildCount(), layoutParams);
        BannerAdHelper.loadBannerAd(unitId, bannerView);
    }
}
