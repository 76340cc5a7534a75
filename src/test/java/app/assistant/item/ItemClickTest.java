/*
 * Robolectric tests of what each float menu item does when clicked. A fresh host starts with a
 * store package and a browser installed. Each item gets its JSON config through parseJson and is
 * clicked through reportClick, followed by a short idle. The test then reads the next started
 * activity, the shown dialog fragment or the latest toast. The download and update cases point the
 * code at a local stub server, and tearDown waits for pending fetches.
 */
package app.assistant.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jaltaro.assistanttouch.R;
import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AtHost;
import com.talnero.stubserver.FuncBallEndpoints;
import com.talnero.stubserver.StubServer;
import com.talnero.stubserver.UpdateEndpoints;
import com.talnero.update.openapi.SUnitUpdate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.assistant.floatball.PromptDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ItemClickTest {
    private AtHost.Launcher host;

    @Before
    public void setUp() throws Exception {
        AtHost.reset("no-such-app");
        // Whether these two packages are present later decides which intent an item can start.
        AtHost.install("com.android.vending", 1, "market");
        AtHost.install("com.example.browser", 1, "https");
        AtHost.startSdk();
        host = Robolectric.buildActivity(AtHost.Launcher.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AtHost.awaitFetch();
    }

    /**
     * parseJson reads the item's settings from lenient JSON text whose params field is itself a
     * JSON string. The 10 ms idle lets posted work run before the test checks the outcome.
     */
    private void click(AssistiveItem item, String json) throws Exception {
        item.parseJson(host, new JSONObject(json));
        item.reportClick(host);
        AtHost.idle(10);
    }

    /**
     * Takes the next activity the app started, so each call sees a new intent, or null when none
     * is left.
     */
    private static Intent started() {
        return shadowOf(AtHost.app()).getNextStartedActivity();
    }

    /** AT5: the share app's intent, else an install prompt that opens the store, else a toast. */
    @Test
    public void shareSendsOrPromptsToInstall() throws Exception {
        AtHost.installShareApp();
        String json = "{uid:'s',params:'{promoteTitle:\"Get it\",promoteContent:\"To share\"}'}";
        click(new ShareItem(), json);
        // With the share app installed, the click starts its intent, tagged with a portal built
        // from the SDK's app id.
        assertEquals("atsdk_" + AssistantTouch.getAppId(), started().getStringExtra("portal"));

        AtHost.uninstall(AtHost.SHARE_APP);
        click(new ShareItem(), json);
        // Without the share app, the first fragment is the install prompt, filled from
        // promoteTitle and promoteContent.
        PromptDialogFragment prompt = (PromptDialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Get it", prompt.titleView.getText().toString());
        assertEquals("To share", prompt.contentView.getText().toString());
        // Confirming the prompt opens the store listing inside the store package.
        prompt.btnConfirm.performClick();
        Intent market = started();
        assertEquals("market://details?id=com.lenovo.anyshare.gps", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        AtHost.uninstall("com.android.vending");
        // With neither the share app nor the store installed, the click ends in the install-failed
        // toast.
        click(new ShareItem(), json);
        assertEquals(host.getString(R.string.at_toast_install_failed), ShadowToast.getTextOfLatestToast());
    }

    /** AT6: More and Jump open their URL. */
    @Test
    public void moreAndJumpOpenTheirUrl() throws Exception {
        AtHost.installShareApp();
        click(new MoreItem(), "{uid:'m'}");
        assertTrue(started().getDataString().startsWith("shareits://gameshare/8?"));
        click(new JumpItem(), "{uid:'j',params:'{jumpUrl:\"https://news.example/\"}'}");
        assertEquals("https://news.example/", started().getDataString());
    }

    /** AT7: store, game detail, or an APK downloaded by the DownloadManager and then installed. */
    @Test
    public void promoteOpensTheStoreOrDownloadsAndInstalls() throws Exception {
        // jumpType 1 opens gpUrl. jumpType 2, with the share app installed, opens the game's
        // detail page by gameId. jumpType 3 downloads downloadUrl.
        click(new PromoteItem(), "{uid:'p',params:'[{gameId:\"7\",jumpType:1,packageName:\"x.y\",gpUrl:\"market://details?id=x.y\"}]'}");
        assertEquals("market://details?id=x.y", started().getDataString());
        AtHost.installShareApp();
        click(new PromoteItem(), "{uid:'p',params:'[{gameId:\"7\",jumpType:2,packageName:\"x.y\"}]'}");
        assertEquals("shareits://gamedetail/40?portal=atsdk&game_id=7", started().getDataString());

        String url = StubServer.start().baseUrl() + FuncBallEndpoints.PATH + "apk/PromoGame-2.0.apk";
        click(new PromoteItem(), "{uid:'p',funcBallTitle:'Promo',params:'[{gameId:\"7\",jumpType:3,packageName:\"x.y\",downloadUrl:\"" + url + "\"}]'}");
        ShadowDownloadManager downloads = shadowOf(host.getSystemService(DownloadManager.class));
        // Ids are probed from 0 upward until one has a request, which is the download the click
        // enqueued.
        long id = 0;
        while (downloads.getRequest(id) == null)
            id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The request uses the APK URL and takes the item's funcBallTitle as its title.
        assertEquals(url + " Promo", request.getUri() + " " + request.getTitle());
        // the device's download manager writes the file and says so
        File apk = new File(request.getDestination().getPath());
        // The parent directory is made first because createNewFile fails when it does not exist.
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // Install permission is granted before the completion broadcast, which the app answers by
        // starting the install.
        AtHost.packages().setCanRequestPackageInstalls(true);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AtHost.idle(10);
        Intent install = started();
        // The install intent points at a FileProvider content uri, uses the package-archive MIME
        // type and grants read permission on the uri.
        assertEquals("content://com.jaltaro.assistanttouch.fileProvider/download/a.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** AT8: Update asks the update server; the newest version is installed. */
    @Test
    public void updateReportsNoUpdate() throws Exception {
        // Points the update check at the stub server and sets the installed version code to 2. The
        // test expects the answer to find nothing newer, so the no-update toast should appear.
        SUnitUpdate.apiUrl = StubServer.start().baseUrl() + UpdateEndpoints.PATH + "check";
        PackageInfo self = AtHost.packages().getInternalMutablePackageInfo(host.getPackageName());
        self.setLongVersionCode(self.versionCode = 2);
        click(new UpdateItem(), "{uid:'u'}");
        // The check answers asynchronously, so the test waits until a toast exists before it reads
        // the text.
        AtHost.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No need to update!", ShadowToast.getTextOfLatestToast());
    }
}
