package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.talnero.stubserver.UpdateEndpoints;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.update.openapi.UpdateZygoteProvider;

import sunit.update.core.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app update (UP1, UP2): the game asks whether a newer version is out and updates itself; the
 * update server is the stub server's update endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRun {
    static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    static final SUnitUpdate.UpdateResultListener listener = new SUnitUpdate.UpdateResultListener() {
        @Override
        public void onResult(int resultCode, String message) {
            HostRuntime.print("update", "result " + resultCode + " " + message);
            results.add(resultCode + "");
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void update() throws Exception {
        // Android creates the manifest's providers at start and binds the real DownloadService
        System.setProperty("robolectric.bindRealServices", "true");
        HostRuntime.registerLauncher();
        Robolectric.setupContentProvider(UpdateZygoteProvider.class, "com.talnero.update.zygote");
        SUnitUpdate.apiUrl = HostRuntime.server().baseUrl() + UpdateEndpoints.PATH + "check";
        // the player allows storage access
        shadowOf(HostRuntime.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installedVersion(1, "1.0.0");
        HostGameActivity activity = HostRuntime.launch().get();

        // UP1: the first call starts the check, later calls answer from it
        HostRuntime.print("update", "installed version 1 (1.0.0); needUpdate = " + SUnitUpdate.needUpdate(activity));
        boolean need = false;
        for (int i = 0; i < 100 && !need; i++) {
            pass();
            need = SUnitUpdate.needUpdate(activity);
        }
        HostRuntime.print("update", "after the server answered: needUpdate = " + need);

        // UP2: newer version, downloaded to the end
        SUnitUpdate.manualUpdate(activity, listener);
        watchDownload(false);
        Intent install = shadowOf(HostRuntime.app()).getNextStartedActivity();
        HostRuntime.print("update", "install intent: " + (install == null ? "none" : install.getAction() + " "
                + install.getData() + " " + install.getType() + " flags=0x" + Integer.toHexString(install.getFlags())));

        // UP2: the player presses back while it downloads
        SUnitUpdate.manualUpdate(activity, listener);
        watchDownload(true);

        // the game is now at the latest version
        installedVersion(2, "1.1.0");
        SUnitUpdate.manualUpdate(activity, listener);
        waitResult();
        HostRuntime.print("update", "installed version 2 (1.1.0); needUpdate = " + SUnitUpdate.needUpdate(activity));
    }

    static void installedVersion(int code, String name) {
        PackageInfo info = shadowOf(HostRuntime.app().getPackageManager())
                .getInternalMutablePackageInfo(HostRuntime.app().getPackageName());
        info.versionCode = code;
        info.versionName = name;
    }

    /**
     * Prints the progress the update dialog shows (its log) until a result comes; with cancel,
     * presses back on the dialog once the download has moved.
     */
    static void watchDownload(boolean cancel) {
        results.clear();
        int printed = ShadowLog.getLogsForTag(UpdateDialog.TAG).size();
        for (int i = 0; i < 2000 && results.isEmpty(); i++) {
            pass();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UpdateDialog.TAG);
            for (; printed < logs.size(); printed++)
                HostRuntime.print("update", "dialog " + logs.get(printed).msg);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (cancel && dialog != null && dialog.isShowing() && logs.get(logs.size() - 1).msg.matches(".*progress = 0\\.[1-9].*")) {
                HostRuntime.print("update", "back key on the update dialog");
                dialog.onBackPressed();
                cancel = false;
            }
        }
        waitResult();
    }

    static void waitResult() {
        for (int i = 0; i < 2000 && results.isEmpty(); i++)
            pass();
        results.clear();
    }

    /** Real time for the SDK's threads and the server, then the main looper runs what they posted. */
    static void pass() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        HostRuntime.idle(10);
    }
}
