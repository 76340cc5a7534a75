/*
 * Runs a game's stats flow against the stub server and prints what each stage leaves behind. It
 * sets the host's manifest meta-data and debug flag, points the upload URL at the stub, and reads
 * cloud config before and after the ad SDK's config sync. Then it starts the stats module, logs a
 * timed game session and broadcasts a network change. It waits until the collector's kept events
 * are drained before printing what the server received. Order matters: the config reads compare
 * before and after HostAds.start, and the upload must follow the logged events.
 */
package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.ccf.CloudConfig;
import com.talnero.ccf.CloudConfigSpare;
import com.talnero.common.upload.KeepUploadManager;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.openapi.ShareItStats;
import com.talnero.stubserver.StatsEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A game's stats: ShareItStats.init at start, game events, upload to the stats server, cloud config reads.
 * instrumentedPackages gives this run its own sandbox: a fresh process for the SDK's static state,
 * as a new launch of the game would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.hostgame.stats"})
public class StatsRun {
    @Test
    public void stats() throws Exception {
        Application app = HostRuntime.app();
        // the host's manifest: a Flurry key in the application meta-data; a debug build
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A new Bundle replaces any meta-data already present, so the Flurry key is its only
        // entry.
        info.metaData = new Bundle();
        info.metaData.putString("flurry.sdk.API_KEY", "HOSTGAMEFLURRYKEY0000");
        // The debug flag is set both on the package manager's copy and on the app's own
        // ApplicationInfo, so either lookup reports a debug build.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Set before any upload is triggered; the stub server keeps what arrives at this path for
        // StatsEndpoints.received.
        KeepUploadManager.uploadUrl = HostRuntime.server().baseUrl() + StatsEndpoints.PATH;
        HostRuntime.print("stats", "upload URL " + KeepUploadManager.uploadUrl);

        // ST3 before any config is stored: the getters give the caller's defaults
        HostRuntime.print("cloud", "before: hasConfig(common_config) = " + CloudConfig.hasConfig(app, "common_config")
                + ", getIntConfig(update_interval, 7) = " + CloudConfig.getIntConfig(app, "update_interval", 7)
                + ", upload policy max_upload_count = " + CloudConfigSpare.getInstance().getIntConfig("max_upload_count", 100));
        // the game starts the ad SDK, whose ad config sync stores the server's config under "game_ad" in "cloud_config"
        HostAds.start();
        // Returns once common_config is stored or the wait rounds run out; the prints after it run
        // either way, so a sync that never arrived shows the defaults again.
        HostRuntime.waitFor(() -> CloudConfig.hasConfig(app, "common_config"));
        HostRuntime.print("cloud", "after the ad config sync: hasConfig(common_config) = " + CloudConfig.hasConfig(app, "common_config")
                + ", getLongConfig(update_interval, 7) = " + CloudConfig.getLongConfig(app, "update_interval", 7L)
                + ", getStringConfig(config_version) = " + CloudConfig.getStringConfig(app, "config_version")
                + ", getBusinessConfigs(game_ad).keys = " + CloudConfig.getBusinessConfigs("game_ad").keySet());
        // missing_key has no stored value, so its -5 default shows what the getters return on a
        // miss.
        HostRuntime.print("cloud", "upload policy: max_upload_count = " + CloudConfigSpare.getInstance().getIntConfig("max_upload_count", 100)
                + ", upload_enable = " + CloudConfigSpare.getInstance().getBooleanConfig("upload_enable", true)
                + ", missing_key = " + CloudConfigSpare.getInstance().getLongConfig("missing_key", -5L));

        // ST1 the game starts the stats
        ShareItStats.init(app, HostGameActivity.class, "1.3.1");
        // Lists the receivers registered so far, each with the comma-joined actions of its filter.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            HostRuntime.print("stats", "receiver " + wrapper.getBroadcastReceiver().getClass().getName() + " for " + actions(wrapper));
        HostRuntime.print("stats", "sdk version " + BeylaCollector.getUnitSdkVerName() + ", Flurry built = " + ShareItStats.hasInitFlurry.get());

        // ST2 a game session (the SDK times it with the wall clock, so the game really waits)
        BeylaEventUtil.uploadAppInitEvent();
        BeylaEventUtil.gameStart();
        // Real sleeps because the SDK measures the session with the wall clock: about 1 s before
        // level 1 starts, 2.1 s in level 1 and 1.1 s between the resume and the second pause.
        Thread.sleep(1000);
        BeylaEventUtil.gameLevelStart("1");
        Thread.sleep(2100);
        BeylaEventUtil.gameLevelEnd("1");
        // Level 2 ends without having started, so its event shows how the SDK reports an end with
        // no matching start.
        BeylaEventUtil.gameLevelEnd("2");
        BeylaEventUtil.gamePause();
        BeylaEventUtil.gameResume();
        Thread.sleep(1100);
        BeylaEventUtil.gamePause();
        BeylaEventUtil.gameEnd();
        BeylaEventUtil.gameDurationTime("4");
        BeylaEventUtil.uploadShowLoginUiBeylaEvent();
        BeylaEventUtil.uploadLoginResultBeylaEvent("login", true, "u42");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stats.Flurry"))
            HostRuntime.print("stats", "Flurry " + item.msg);
        HostRuntime.print("stats", "events kept before upload: " + BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE).size());

        // Android broadcasts a network change: the upload receiver fires
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast to the registered receivers on the main looper; the loop below
        // then waits in real time.
        HostRuntime.idle(100);
        // Polls every 50 ms of real time, at most 100 times, until the collector holds no event;
        // the extra sleep and idle let the last response and any callbacks it posts finish before
        // the server's list is read.
        for (int i = 0; i < 100 && !BeylaCollector.getInstance().getEvents(1).isEmpty(); i++)
            Thread.sleep(50);
        Thread.sleep(200);
        HostRuntime.idle(100);
        List<JSONObject> received = StatsEndpoints.received();
        HostRuntime.print("stats", "stats server received " + received.size() + " events, kept after upload: "
                + BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE).size());
        for (JSONObject event : received)
            HostRuntime.print("stats", "  " + event.getString("name") + " " + event.getJSONObject("params")
                    + " (app " + event.getString("app_id") + ", sdk " + event.getString("sdk_ver") + ")");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stats.KeepUpload"))
            HostRuntime.print("stats", "upload " + item.msg);
        // Counts all toasts shown since the run began, not only those from the upload.
        HostRuntime.print("stats", "debug toasts shown: " + ShadowToast.shownToastCount() + ", last: " + ShadowToast.getTextOfLatestToast());
    }

    // Joins the filter's actions with commas; a filter with no actions gives an empty string.
    private static String actions(ShadowApplication.Wrapper wrapper) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < wrapper.getIntentFilter().countActions(); i++)
            sb.append(i == 0 ? "" : ",").append(wrapper.getIntentFilter().getAction(i));
        return sb.toString();
    }
}
