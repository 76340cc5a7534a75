package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.stubserver.UpdateEndpoints;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.update.openapi.UpdateZygoteProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sunit.update.core.UpdateDialog;

/**
 * In-app update (UP1, UP2): the game asks whether a newer version is out and updates itself; the
 * update server is the stub server's update endpoints.
 * instrumentedPackages gives this run its own sandbox: a fresh process for the SDK's static state,
 * as a new launch of the game would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.example.hostgame.update"})
public class UpdateRun {
    // Filled by the listener and read, then cleared, by watch after each update call; synchronized
    // because the thread the SDK calls back on is not fixed here.
    static final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    // Counts the UpdateDialog log lines already printed, across watch calls, so each watch prints
    // only the newer progress lines.
    static int logsSeen;

    static final SUnitUpdate.UpdateResultListener listener = new SUnitUpdate.UpdateResultListener() {
        @Override
        public void onResult(int resultCode, String message) {
            results.add(resultCode + " " + message);
        }
    };

    @After
    public void tearDown() {
        // System properties outlive the test, so clearing this keeps later runs in the same JVM
        // from binding real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void update() throws Exception {
        // Android creates the manifest's providers at start and binds the real DownloadService
        HostRuntime.newProcessWithRealServices();
        HostRuntime.registerLauncher();
        Robolectric.setupContentProvider(UpdateZygoteProvider.class, "com.talnero.update.zygote");
        // Must be set before the first needUpdate, which starts the check against this URL.
        SUnitUpdate.apiUrl = HostRuntime.server().baseUrl() + UpdateEndpoints.PATH + "check";
        // the player allows storage access
        shadowOf(HostRuntime.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Version 1 sits below the version the stub offers, so the check reports an update.
        installedVersion(1, "1.0.0");
        HostGameActivity activity = HostRuntime.launch().get();

        // UP1: without an answer yet, needUpdate starts the check and later calls answer from it
        boolean need = SUnitUpdate.needUpdate(activity);
        HostRuntime.print("update", "installed version 1 (1.0.0); needUpdate = " + need);
        // The first call usually only starts the check; waitFor polls until the answer turns it
        // true.
        if (!need) {
            HostRuntime.waitFor(() -> SUnitUpdate.needUpdate(activity));
            HostRuntime.print("update", "needUpdate = " + SUnitUpdate.needUpdate(activity) + " once the update server answered");
        }

        // UP2: newer version, downloaded to the end
        HostRuntime.print("update", "manualUpdate");
        SUnitUpdate.manualUpdate(activity, listener);
        watch(false);
        // The install intent is started once the download ends; "none" is printed when no activity
        // was started.
        Intent install = shadowOf(HostRuntime.app()).getNextStartedActivity();
        HostRuntime.print("update", "install intent: " + (install == null ? "none" : install.getAction() + " "
                + install.getData() + " " + install.getType() + " flags=0x" + Integer.toHexString(install.getFlags())));

        // UP2: the player presses back while it downloads
        HostRuntime.print("update", "manualUpdate");
        SUnitUpdate.manualUpdate(activity, listener);
        // Same flow, but watch presses back once the progress has moved past 0.0.
        watch(true);

        // the game is now at the latest version
        installedVersion(2, "1.1.0");
        HostRuntime.print("update", "installed version 2 (1.1.0); manualUpdate");
        SUnitUpdate.manualUpdate(activity, listener);
        watch(false);
        HostRuntime.print("update", "needUpdate = " + SUnitUpdate.needUpdate(activity));

        StringBuilder events = new StringBuilder();
        // getEvents copies up to 1000 of the oldest events without removing them; only the UP_
        // events are printed.
        for (EventEntity event : BeylaCollector.getInstance().getEvents(1000))
            if (event.getName().startsWith("UP_"))
                events.append(events.length() == 0 ? "" : ", ").append(event.getName()).append(event.getParams());
        HostRuntime.print("update", "stats events kept: " + events);
    }

    static void installedVersion(int code, String name) {
        // Edits the package info in place, so the SDK reads the new version without a reinstall.
        PackageInfo info = shadowOf(HostRuntime.app().getPackageManager())
                .getInternalMutablePackageInfo(HostRuntime.app().getPackageName());
        info.versionCode = code;
        info.versionName = name;
    }

    /**
     * Lets time pass until the SDK gives a result, printing the progress the update dialog showed
     * (its log) and the result; with cancel, presses back on the dialog once the download moved.
     */
    static void watch(boolean cancel) throws InterruptedException {
        StringBuilder progress = new StringBuilder();
        // An array so the lambda can clear it; back is pressed at most once per watch.
        boolean[] cancelLeft = {cancel};
        HostRuntime.waitFor(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UpdateDialog.TAG);
            boolean moved = false;
            for (; logsSeen < logs.size(); logsSeen++) {
                // For example "... progress = 0.5 apkSize = 2048" becomes "0.5 of 2048"; lines
                // without that pattern are kept whole.
                String value = logs.get(logsSeen).msg.replaceAll(".*progress = (\\S+) apkSize = (\\S+)", "$1 of $2");
                progress.append(progress.length() == 0 ? "" : ", ").append(value);
                // Only the last new line decides; a line starting "0.0 " means nothing has been
                // downloaded yet.
                moved = !value.startsWith("0.0 ");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (cancelLeft[0] && moved && dialog != null && dialog.isShowing()) {
                HostRuntime.print("update", "dialog progress: " + progress);
                progress.setLength(0);
                HostRuntime.print("update", "back key on the update dialog");
                dialog.onBackPressed();
                cancelLeft[0] = false;
            }
            // Ends at the first result; later results stay for the next watch unless printed
            // below.
            return !results.isEmpty();
        });
        if (progress.length() > 0)
            HostRuntime.print("update", "dialog progress: " + progress);
        for (String result : results)
            HostRuntime.print("update", "result " + result);
        // Cleared so the next watch waits for a new result rather than this one.
        results.clear();
    }
}
