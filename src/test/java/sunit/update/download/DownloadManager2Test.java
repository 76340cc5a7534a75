/*
 * Robolectric tests of how update checks and APK downloads report failure and cancel through
 * SUnitUpdate's result listener. setUp gets the stub host's base URL from setUpHost. Each call to
 * onResult appends "<code> <message>" to results, and the tests poll that list with waitUntil
 * before asserting. Codes checked are 1006 for a failed check or download, 1007 for a cancelled
 * download and 1008 for a cancel with nothing downloading.
 */
package sunit.update.download;

import static com.talnero.update.openapi.SUnitUpdateTest.setUpHost;
import static com.talnero.update.openapi.SUnitUpdateTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talnero.stubserver.UpdateEndpoints;
import com.talnero.update.openapi.SUnitUpdate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sunit.update.core.UpdateConfig;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    final SUnitUpdate.UpdateResultListener listener = new SUnitUpdate.UpdateResultListener() {
        @Override
        public void onResult(int resultCode, String message) {
            // For example "1007 #download cancel!".
            results.add(resultCode + " " + message);
        }
    };
    final Application app = RuntimeEnvironment.getApplication();
    String base;

    @Before
    public void setUp() throws Exception {
        base = setUpHost();
    }

    @After
    public void tearDown() {
        // Removes this system property after each test, so it does not carry into later tests in
        // the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void failedCheckOrDownloadGives1006() throws Exception {
        // The check goes to a path on the stub host that ends in "nothing", and is expected to
        // fail with 1006.
        SUnitUpdate.apiUrl = base + UpdateEndpoints.PATH + "nothing";
        SUnitUpdate.manualUpdate(app, listener);
        waitUntil(() -> !results.isEmpty());
        // remove(0) empties the list, so the download step's result is the only entry.
        assertTrue(results.toString(), results.remove(0).startsWith("1006 #check update failed"));

        // A hand-made config whose download URL names an APK the host does not serve, which gives
        // the 404.
        UpdateConfig.load(new JSONObject().put("versionCode", 2).put("versionName", "1.1.0").put("gameName", "Host Game")
                .put("apkSize", 100).put("downloadUrl", base + UpdateEndpoints.PATH + "apk/Missing.apk"));
        DownloadManager2.getInstance().start(app, listener);
        waitUntil(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("1006 #download failed, status code = 404"), results);
        // The failed download leaves no file behind, and the manager is no longer bound.
        assertFalse(new File(DownloadManager2.downloadName).exists());
        assertFalse(DownloadManager2.getInstance().bound);
    }

    @Test
    public void cancelWhileDownloadingGives1007ThenDismissGives1008() throws Exception {
        // Loads the stub host's config, so start has a real APK to fetch.
        SUnitUpdate.checkUpdate(app);
        DownloadManager2.getInstance().start(app, listener);
        final File apk = new File(DownloadManager2.downloadName);
        // Waits until bytes are on disk, so the cancel lands during the download.
        assertTrue(waitUntil(() -> apk.length() > 0));

        DownloadManager2.getInstance().cancelDownload(app, listener);
        waitUntil(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("1007 #download cancel!"), results);
        assertFalse(apk.exists());
        assertFalse(DownloadManager2.getInstance().bound);

        results.clear();
        // A second cancel, with nothing downloading, reports 1008 at once; the result is read
        // without waiting.
        DownloadManager2.getInstance().cancelDownload(app, listener);
        assertEquals(Collections.singletonList("1008 #dismiss update dialog!"), results);
    }
}
