/*
 * Drives SUnitUpdate end to end against the stub server. setUpHost clears the module's static
 * singletons and points the check URL at the server, and the registered content provider tracks
 * the host activity. The tests then wait in real time for worker threads while draining the main
 * looper. They cover needUpdate's server answer, a manual update that downloads the apk with
 * progress and opens the installer, the 1001 result when nothing is newer, and UpdateConfig's
 * version comparison.
 */
package com.talnero.update.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.talnero.stubserver.StubServer;
import com.talnero.stubserver.UpdateEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sunit.update.core.UpdateConfig;
import sunit.update.core.UpdateDialog;
import sunit.update.download.DownloadManager2;
import sunit.update.util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class SUnitUpdateTest {
    public final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    public final SUnitUpdate.UpdateResultListener listener = new SUnitUpdate.UpdateResultListener() {
        @Override
        public void onResult(int resultCode, String message) {
            results.add(resultCode + " " + message);
        }
    };

    /** Fresh update module, the stub server behind it, the real DownloadService bound, storage allowed. */
    public static String setUpHost() throws Exception {
        // Static fields outlive a test, so each one is cleared to drop the previous test's config,
        // checking flag, downloader, dialog, prefs and tracked activities.
        UpdateConfig.config = null;
        SUnitUpdate.checking = false;
        DownloadManager2.instance = null;
        UpdateDialog.instance = null;
        PrefsStore.instance = null;
        UpdateZygoteProvider.mWeakActivity = null;
        UpdateZygoteProvider.mActivities.clear();
        // FileProvider keeps each authority's roots, made from an earlier test's external files dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        String base = StubServer.start().baseUrl();
        SUnitUpdate.apiUrl = base + UpdateEndpoints.PATH + "check";
        // The property is system-wide, so tearDown clears it after each test.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return base;
    }

    /**
     * Sets the versionCode the package manager reports for this app, the value UpdateConfig
     * compares with the server's versionCode.
     */
    public static void installedVersion(int code) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = code;
    }

    /** Lets real time pass for the worker threads and runs what they posted, until done (at most 2000 rounds). */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000; i++) {
            if (done.call())
                return true;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return done.call();
    }

    @Before
    public void setUp() throws Exception {
        setUpHost();
        Robolectric.setupContentProvider(UpdateZygoteProvider.class, "com.talnero.update.zygote");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void providerKeepsTheHostAndNeedUpdateAsksTheServer() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, SUnitUpdate.getHostActivity());

        // While no config is loaded this answers false; polling turns it true once the server's
        // config, with versionName 1.1.0, is in UpdateConfig.
        assertFalse(SUnitUpdate.needUpdate(activity));
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return SUnitUpdate.needUpdate(activity);
            }
        }));
        assertEquals("1.1.0", UpdateConfig.getString("versionName"));

        // finishAllActivity reaches the host the provider tracked, which then reports isFinishing.
        UpdateZygoteProvider.finishAllActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualUpdateDownloadsWithProgressThenOpensTheInstaller() throws Exception {
        // Installed code 1 is below the server's, so the update proceeds; the next test installs 2
        // and gets 1001 instead.
        installedVersion(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SUnitUpdate.manualUpdate(activity, listener);
        waitUntil(() -> !results.isEmpty());

        assertEquals(Collections.singletonList("1002 #download success!"), results);
        List<Float> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UpdateDialog.TAG))
            shown.add(Float.parseFloat(item.msg.replaceAll(".*progress = (\\S+) .*", "$1")));
        assertTrue(shown.toString(), shown.stream().anyMatch(p -> p > 0 && p < 1));
        assertEquals(Arrays.asList(2.0F, 1.0F), shown.subList(shown.size() - 2, shown.size()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The installer is a view intent with the apk MIME type whose data goes through the app's
        // fileProvider authority.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".fileProvider", install.getData().getAuthority());
        File apk = new File(PrefsStore.getInstance().getString("download_path", ""));
        assertEquals("HostGame-1.1.0.apk", apk.getName());
        // The file's length equals the server's apkSize, so the whole apk was written.
        assertEquals(UpdateConfig.getNumber("apkSize"), apk.length());
    }

    @Test
    public void noNewerVersionGives1001WithoutDialog() throws Exception {
        installedVersion(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SUnitUpdate.manualUpdate(activity, listener);
        waitUntil(() -> !results.isEmpty());

        assertEquals(Collections.singletonList("1001 #no need to update!"), results);
        // Null means no dialog was ever created, not just that one was hidden.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newVersionOnlyWhenTheServersCodeIsAboveTheInstalledOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Loading JSON directly skips the server; hasNewVersion is true only while the server's 2
        // is above the installed code, so equal codes give false.
        UpdateConfig.load(new JSONObject().put("versionCode", 2));
        installedVersion(1);
        assertTrue(UpdateConfig.hasNewVersion(app));
        installedVersion(2);
        assertFalse(UpdateConfig.hasNewVersion(app));
    }
}
