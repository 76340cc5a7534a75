package app.assistant.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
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
import java.io.FileOutputStream;

import app.assistant.floatball.PromptDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ItemClickTest {
    private AtHost.Launcher host;

    @Before
    public void setUp() throws Exception {
        AtHost.reset("no-such-app");
        AtHost.installStore();
        AtHost.install("com.example.browser", 1, AtHost.filter(Intent.ACTION_VIEW, "https"));
        AtHost.startSdk();
        host = Robolectric.buildActivity(AtHost.Launcher.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AtHost.awaitFetch();
    }

    private static <T extends AssistiveItem> T parse(T item, String json) throws Exception {
        item.parseJson(AtHost.app(), new JSONObject(json));
        return item;
    }

    private static Intent started() {
        return shadowOf(AtHost.app()).getNextStartedActivity();
    }

    /** AT5: the share app's send intent; without it the install prompt, whose confirm opens the store. */
    @Test
    public void shareSendsOrPromptsToInstall() throws Exception {
        ShareItem share = parse(new ShareItem(), "{uid:'s',params:'{promoteTitle:\"Get it\",promoteContent:\"To share\"}'}");
        AtHost.installShareApp();
        share.reportClick(host);
        Intent send = started();
        assertEquals("com.talnero.action.external.SEND_SELF", send.getAction());
        assertEquals("atsdk_" + AssistantTouch.getAppId(), send.getStringExtra("portal"));

        AtHost.packages().removePackage(AtHost.SHARE_APP);
        share.lastClickTime = 0;
        share.reportClick(host);
        AtHost.idle(10);
        PromptDialogFragment prompt = (PromptDialogFragment) host.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Get it", prompt.titleView.getText().toString());
        assertEquals("To share", prompt.contentView.getText().toString());
        prompt.btnConfirm.performClick();
        Intent market = started();
        assertEquals("market://details?id=com.lenovo.anyshare.gps", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        AtHost.packages().removePackage("com.android.vending");
        share.lastClickTime = 0;
        share.reportClick(host);
        AtHost.idle(10);
        assertEquals(host.getString(R.string.at_toast_install_failed), ShadowToast.getTextOfLatestToast());
    }

    /** AT6: More and Jump open their URL. */
    @Test
    public void moreAndJumpOpenTheirUrl() throws Exception {
        AtHost.installShareApp();
        new MoreItem().reportClick(host);
        assertTrue(started().getDataString().startsWith("shareits://gameshare/8?"));
        parse(new JumpItem(), "{uid:'j',params:'{jumpUrl:\"https://news.example/\"}'}").reportClick(host);
        Intent jump = started();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("https://news.example/", jump.getDataString());
    }

    /** AT7: an APK promote is downloaded by the DownloadManager and installed when complete. */
    @Test
    public void promoteDownloadsTheApkAndInstallsIt() throws Exception {
        String url = StubServer.start().baseUrl() + FuncBallEndpoints.PATH + "apk/PromoGame-2.0.apk";
        PromoteItem promote = parse(new PromoteItem(), "{uid:'p',funcBallTitle:'Promo',params:'[{gameId:\"7\",jumpType:3,"
                + "packageName:\"com.example.promo\",versionCode:2,downloadUrl:\"" + url + "\"}]'}");
        promote.reportClick(host);
        DownloadManager dm = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        assertEquals(1, downloads.getRequestCount());
        long id = 1;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(url, request.getUri().toString());
        assertEquals("Promo", request.getTitle().toString());

        // the device's download manager finishes the file and says so
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        AtHost.packages().setCanRequestPackageInstalls(true);
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AtHost.idle(10);
        Intent install = started();
        assertEquals("content://com.jaltaro.assistanttouch.fileProvider/download/a.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void promoteOpensStoreOrGameDetailFirst() throws Exception {
        parse(new PromoteItem(), "{uid:'p',params:'[{gameId:\"7\",jumpType:1,packageName:\"com.example.promo\","
                + "gpUrl:\"market://details?id=com.example.promo\"}]'}").reportClick(host);
        assertEquals("market://details?id=com.example.promo", started().getDataString());
        AtHost.installShareApp();
        parse(new PromoteItem(), "{uid:'p',params:'[{gameId:\"7\",jumpType:2,packageName:\"com.example.promo\"}]'}").reportClick(host);
        assertEquals("shareits://gamedetail/40?portal=atsdk&game_id=7", started().getDataString());
        assertEquals(0, shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** AT8: Update asks the update server; with the newest version installed it says so. */
    @Test
    public void updateReportsNoUpdate() throws Exception {
        SUnitUpdate.apiUrl = StubServer.start().baseUrl() + UpdateEndpoints.PATH + "check";
        PackageInfo self = AtHost.packages().getInternalMutablePackageInfo(host.getPackageName());
        self.versionCode = 2;
        self.setLongVersionCode(2);
        new UpdateItem().reportClick(host);
        for (int i = 0; ShadowToast.getLatestToast() == null && i < 200; i++) {
            Thread.sleep(50);
            AtHost.idle(0);
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("No need to update!", ShadowToast.getTextOfLatestToast());
    }
}
