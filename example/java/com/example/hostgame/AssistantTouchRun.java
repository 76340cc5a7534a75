/*
 * Runs the float ball SDK end to end in one Robolectric sandbox. The test builds a device first:
 * the game's manifest metadata, fake installed apps with intent filters, and granted install and
 * storage rights. It points the SDK's request URLs at the stub server and only then creates the
 * SDK's content providers. It launches the host activity and drives the ball with touch events
 * sent to its window's root view. It taps menu rows through the RecyclerView and acts as the
 * device's download manager for a queued file. The fields app and packages are set at the start of
 * floatBall and read by every helper; lastDownload passes from clickItem to finishDownload, and
 * eventsPrinted and commonParams let printEvents print only new log lines.
 */
package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.stubserver.FuncBallEndpoints;
import com.talnero.stubserver.UpdateEndpoints;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.update.openapi.UpdateZygoteProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.assistant.floatball.FloatBallPopup;
import app.assistant.floatball.PromptDialogFragment;
import app.assistant.floatball.adapter.ItemAdapter;
import app.assistant.item.AssistiveItem;
import assistive.items.AssistiveItemManager;
import sdk.gamefunc.GameFuncRequest;
import stats.report.AppUtils;

/**
 * The float ball (AT1-AT9) on the host game: the SDK starts from its provider, fetches its menu items
 * from the func-ball server, shows the ball on the launcher activity, and the player taps, drags and
 * uses the menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTouchRun {
    /**
     * Put into the game's manifest metadata under the ads app id key; the AT1 line shows what
     * AssistantTouch.getAppId returned after init.
     */
    private static final String APP_ID = "hostgame-1001";
    /**
     * Installed with a custom send action and its own view scheme, then removed before the second
     * Share tap, so Share is tried with the app present and again without it.
     */
    private static final String SHARE_APP = "com.example.shareapp";

    /**
     * Set at the start of floatBall; clickItem, finishDownload, printStarted and titles read it,
     * so none of them may run before that.
     */
    private Application app;
    private ShadowPackageManager packages;
    /**
     * Index into the provider tag's log list up to which printEvents has already printed; it only
     * grows, so each event line is printed once.
     */
    private int eventsPrinted;

    /**
     * JUnit runs this even when the test fails, so the robolectric.bindRealServices property is
     * not left set for later tests in the same JVM.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void floatBall() throws Exception {
        // Android binds the update module's real DownloadService
        HostRuntime.newProcessWithRealServices();
        app = HostRuntime.app();
        packages = shadowOf(app.getPackageManager());
        // the game's manifest: its launcher activity and its app id on the platform
        HostRuntime.registerLauncher();
        Bundle metaData = new Bundle();
        metaData.putString("com.talnero.ads.KEY_APP_ID", APP_ID);
        // The internal mutable package info is what the package manager hands back, so metadata
        // and version set here are what the SDK reads from the game's own package.
        PackageInfo game = packages.getInternalMutablePackageInfo(app.getPackageName());
        game.applicationInfo.metaData = metaData;
        game.versionCode = 1;
        game.versionName = "1.0.0";
        // the player's device: a browser, the share app, the store; installing apps and storage access allowed
        installApp("com.example.browser", filter(Intent.ACTION_VIEW, "https"));
        installApp(SHARE_APP, filter("com.talnero.action.external.SEND_SELF", null), filter(Intent.ACTION_VIEW, "shareits"));
        installApp("com.android.vending", filter(Intent.ACTION_VIEW, "market"));
        // Makes canRequestPackageInstalls return true for the game.
        packages.setCanRequestPackageInstalls(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the servers
        String base = HostRuntime.server().baseUrl();
        // Both URLs are set before the providers are created below, so the SDK's first requests
        // already go to the stub server.
        GameFuncRequest.apiUrl = base + FuncBallEndpoints.PATH + "sdkGameFuncBall";
        SUnitUpdate.apiUrl = base + UpdateEndpoints.PATH + "check";
        HostRuntime.print("AT", "func-ball server " + GameFuncRequest.apiUrl);

        // AT1: Android starts the app and creates the SDK's providers
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.jaltaro.assistanttouch.zygote");
        Robolectric.setupContentProvider(UpdateZygoteProvider.class, "com.talnero.update.zygote");
        HostRuntime.print("AT1", "AssistantTouch.init ran: appId = " + AssistantTouch.getAppId()
                + ", stats handler = " + (AppUtils.stats == null ? "none" : "set")
                + ", items before the fetch = " + titles());

        // AT2: the item fetch runs 1 s later on a worker
        HostRuntime.waitFor(() -> !AssistiveItemManager.getInstance().requesting.get());
        HostRuntime.idle(10);
        AssistiveItemManager manager = AssistiveItemManager.getInstance();
        // Prints only the length of the cached at_items string; with nothing cached the empty
        // default gives 0.
        HostRuntime.print("AT2", "cached at_items: " + AssistantTouch.getSettings().get("at_items", "").length() + " chars");
        // The ball item can be null, so its timings are printed only when present.
        if (manager.ballItem != null)
            HostRuntime.print("AT2", "ball item: size " + manager.ballItem.sizePx + " px, adsorb " + manager.ballItem.adsorptionDuration
                + " ms, transparent " + manager.ballItem.transparentDuration + " ms, hide " + manager.ballItem.hiddenDuration + " ms");
        for (AssistiveItem item : manager.getAssistiveItems())
            HostRuntime.print("AT2", "item " + item.getClass().getSimpleName() + " uid=" + item.uid + " sort=" + item.sort
                    + " title=" + item.getFuncTitle(app));
        printEvents();

        // AT3: the host's launcher activity comes up; the ball shows 1 s later, then fades and half-hides
        ActivityController<HostGameActivity> controller = HostRuntime.launch();
        HostRuntime.idle(1000);
        // Captured once here; a relaunch creates a new instance, which is why it is read again
        // after the portrait launch.
        FloatBallPopup ball = FloatBallPopup.instance;
        printBall("shown after 1 s");
        // Idles by the ball's own delays, so the fade and half-hide are seen whatever values the
        // ball was given.
        HostRuntime.idle(ball.transparentDelay);
        printBall("after " + ball.transparentDelay + " ms");
        HostRuntime.idle(ball.hideDelay);
        printBall("after " + ball.hideDelay + " ms more");

        // AT4: the first tap brings the half-hidden ball back, the second opens the menu
        tap(ball);
        printBall("after a tap");
        tap(ball);
        HostRuntime.idle(100);
        HostRuntime.print("AT4", "menu showing = " + ball.menu.isShowing() + ", width " + ball.menu.getWidth() + " px, items: " + menuRows());
        printEvents();

        // AT5-AT8: the player taps each item
        clickItem("AT5", "Share");
        clickItem("AT7", "Promo Game");
        // Must follow the Promo Game click, which is what sets lastDownload; if no click enqueued
        // a download it stays -1 and this returns at once.
        finishDownload();
        clickItem("AT6", "More Games");
        clickItem("AT6", "Game News");
        clickItem("AT6", "Forum");
        clickItem("AT8", "Update");
        // Update may answer with a dialog or a toast, so this waits for either and then waits
        // again for the dialog to go away.
        HostRuntime.waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
        HostRuntime.print("AT8", "after Update: dialog = " + describeDialog() + ", toast = " + ShadowToast.getTextOfLatestToast());
        HostRuntime.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        HostRuntime.print("AT8", "later: dialog = " + describeDialog());
        printStarted("AT8", "update download");
        printEvents();

        // AT9: the badges once the items were clicked
        HostRuntime.print("AT9", "badges now: " + menuRows());
        tap(ball);
        HostRuntime.print("AT4", "tap on the ball: menu showing = " + ball.menu.isShowing());
        tap(ball);
        HostRuntime.print("AT4", "tap on the ball again: menu showing = " + ball.menu.isShowing());
        touchOutside(ball.menu);
        HostRuntime.print("AT4", "touch outside the menu: menu showing = " + ball.menu.isShowing());
        printEvents();

        // AT5 again: the share app was removed; the store is still there
        ComponentName shareActivity = new ComponentName(SHARE_APP, SHARE_APP + ".MainActivity");
        // Intent filter, activity and package are all removed, so nothing on the device resolves
        // the share app's intents any more.
        packages.clearIntentFilterForActivity(shareActivity);
        packages.removeActivity(shareActivity);
        packages.removePackage(SHARE_APP);
        tap(ball);
        HostRuntime.idle(100);
        HostRuntime.print("AT4", "menu reopened: " + menuRows());
        clickItem("AT5", "Share");
        HostRuntime.idle(100);
        // Null when no prompt fragment was added, which is printed instead of pressing its button.
        PromptDialogFragment prompt = findPrompt(controller.get());
        if (prompt == null) {
            HostRuntime.print("AT5", "no install prompt shown");
        } else {
            HostRuntime.print("AT5", "install prompt: title '" + prompt.titleView.getText() + "', text '" + prompt.contentView.getText()
                    + "', buttons '" + prompt.btnConfirm.getText() + "' / '" + prompt.btnCancel.getText() + "'");
            prompt.btnConfirm.performClick();
            HostRuntime.idle(100);
            printStarted("AT5", "confirm");
        }
        touchOutside(ball.menu);
        HostRuntime.idle(ball.transparentDelay);
        printBall("menu closed, after " + ball.transparentDelay + " ms");

        // AT3: drag the ball to the right half and let go: it snaps to the edge and is saved
        drag(ball, 250, 300);
        HostRuntime.idle(ball.adsorbDelay);
        printBall("dragged to (250, 300), after " + ball.adsorbDelay + " ms");
        HostRuntime.print("AT3", "saved float_xy = " + new com.talnero.common.appertizers.Settings(app).get("float_xy"));

        // AT3: the host is destroyed, the device is turned, the host comes back
        controller.pause().stop().destroy();
        HostRuntime.print("AT3", "host destroyed: ball released = " + (FloatBallPopup.instance == null) + ", window showing = " + ball.isShowing());
        // Changes the orientation qualifier, so the next launch gets a landscape configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller = HostRuntime.launch();
        HostRuntime.idle(1000);
        printBall("landscape, shown after 1 s");

        // AT3: the host is destroyed again, the device is turned back to portrait, the host comes back
        controller.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("+port");
        HostRuntime.launch();
        HostRuntime.idle(1000);
        printBall("portrait again, shown after 1 s");
        ball = FloatBallPopup.instance;
        // Checks that the ball lies fully inside the screen: 0 <= y <= screenHeight - ballSize,
        // e.g. a screen 1920 px high and a 150 px ball allow y up to 1770.
        int y = ((WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams()).y;
        HostRuntime.print("AT3", "ball inside the screen: " + (0 <= y && y + ball.ballSize <= ball.screenHeight));
        printEvents();
    }

    /**
     * Finds the row whose title matches, clicks it and prints what it started. The download
     * request count taken before the click tells whether the click enqueued one. When it did,
     * every request with an id below 100 is printed, and lastDownload ends as the highest id
     * found.
     */
    private void clickItem(String part, String title) {
        FloatBallPopup ball = FloatBallPopup.instance;
        RecyclerView recycler = ball.menu.recycler;
        ItemAdapter adapter = ball.menu.adapter;
        for (int i = 0; i < adapter.items.size(); i++) {
            AssistiveItem item = adapter.items.get(i);
            if (!title.equals(item.getFuncTitle(app)))
                continue;
            // Adapter position 0 is the left spacer, so item i sits at position i + 1; scrolling
            // first makes sure its holder is bound.
            int position = i + 1; // after the left spacer
            recycler.scrollToPosition(position);
            HostRuntime.idle(50);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
            int requests = downloads.getRequestCount();
            holder.itemView.performClick();
            HostRuntime.idle(50);
            printStarted(part, "'" + title + "'");
            if (downloads.getRequestCount() > requests) {
                for (long id = 0; id < 100; id++) {
                    DownloadManager.Request request = downloads.getRequest(id);
                    if (request == null)
                        continue;
                    ShadowDownloadManager.ShadowRequest r = shadowOf(request);
                    lastDownload = id;
                    HostRuntime.print(part, "'" + title + "' enqueued download #" + id + ": " + r.getUri() + " -> " + r.getDestination()
                            + " (" + r.getMimeType() + ", title '" + r.getTitle() + "')");
                }
            }
            return;
        }
        HostRuntime.print(part, "no item '" + title + "' in the menu");
    }

    private long lastDownload = -1;

    /** What the device's download manager does: fetch the file, then tell the apps it is complete. */
    private void finishDownload() throws Exception {
        if (lastDownload < 0)
            return;
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(lastDownload));
        File file = new File(request.getDestination().getPath());
        // The destination's folder may not exist yet; without mkdirs opening the FileOutputStream
        // would fail.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        HostRuntime.print("AT7", "device: download #" + lastDownload + " complete, " + file.length() + " bytes");
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, lastDownload));
        HostRuntime.idle(50);
        printStarted("AT7", "download complete");
    }

    /**
     * getNextStartedActivity removes each intent it returns, so every call prints only activities
     * started since the last call, or one 'started no activity' line when there were none.
     */
    private void printStarted(String part, String what) {
        Intent intent;
        boolean any = false;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            HostRuntime.print(part, what + " started " + intent.getAction() + " " + intent.getData()
                    + (intent.getType() != null ? " type " + intent.getType() : "")
                    + (intent.getPackage() != null ? " package " + intent.getPackage() : "")
                    + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
        }
        if (!any)
            HostRuntime.print(part, what + " started no activity");
    }

    /**
     * Returns the first PromptDialogFragment currently added to the activity, or null.
     */
    private static PromptDialogFragment findPrompt(HostGameActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof PromptDialogFragment && fragment.isAdded())
                return (PromptDialogFragment) fragment;
        return null;
    }

    /**
     * Describes the latest dialog by its android.R.id.title text and whether it still shows;
     * 'none' when there has been no dialog.
     */
    private static String describeDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null)
            return "none";
        TextView title = dialog.findViewById(android.R.id.title);
        return "'" + (title == null ? "" : title.getText()) + "' " + (dialog.isShowing() ? "showing" : "closed");
    }

    /**
     * Scrolls to each item's position i + 1 so its row is bound, skips any holder that is not an
     * ItemHolder, and appends the title plus ' (badge)' when the badge is visible. It scrolls back
     * to 0 at the end so the menu is left at its start.
     */
    private String menuRows() {
        RecyclerView recycler = FloatBallPopup.instance.menu.recycler;
        StringBuilder sb = new StringBuilder();
        ItemAdapter adapter = FloatBallPopup.instance.menu.adapter;
        for (int i = 0; i < adapter.items.size(); i++) {
            recycler.scrollToPosition(i + 1);
            HostRuntime.idle(20);
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i + 1);
            if (!(holder instanceof ItemAdapter.ItemHolder))
                continue;
            ItemAdapter.ItemHolder row = (ItemAdapter.ItemHolder) holder;
            sb.append(sb.length() == 0 ? "" : ", ").append(row.title.getText())
                    .append(row.badge.getVisibility() == View.VISIBLE ? " (badge)" : "");
        }
        recycler.scrollToPosition(0);
        HostRuntime.idle(20);
        return sb.toString();
    }

    private String titles() {
        StringBuilder sb = new StringBuilder();
        for (AssistiveItem item : AssistiveItemManager.getInstance().getAssistiveItems())
            sb.append(sb.length() == 0 ? "" : ", ").append(item.getFuncTitle(app));
        return "[" + sb + "]";
    }

    /**
     * The states array maps ball.state 0 to 5 to names, so state must stay in that range; the
     * window position prints '?' when the root has no layout params.
     */
    private void printBall(String when) {
        FloatBallPopup ball = FloatBallPopup.instance;
        if (ball == null) {
            HostRuntime.print("AT3", when + ": no ball");
            return;
        }
        View root = ball.getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        String[] states = {"shown", "adsorbed", "half-transparent", "half-hidden", "resting", "moving"};
        HostRuntime.print("AT3", when + ": showing=" + ball.isShowing() + " window at (" + (lp == null ? "?" : lp.x + ", " + lp.y)
                + ") size " + ball.ballSize + " px, state " + states[ball.state] + ", alpha " + ball.container.getAlpha()
                + ", shifted " + ball.ballImage.getTranslationX() + " px, screen " + ball.screenWidth + "x" + ball.screenHeight);
    }

    /** The events the SDK's stats handler logged since the last call; the host's common params shown once. */
    private void printEvents() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AssistantZygoteProvider.TAG);
        for (; eventsPrinted < logs.size(); eventsPrinted++) {
            String msg = logs.get(eventsPrinted).msg;
            if (!msg.contains("eventId = "))
                continue;
            // 10 is the length of 'eventId = '; the infoMap label is dropped as well.
            String event = msg.substring(msg.indexOf("eventId = ") + 10).replace(" infoMap = ", " ");
            String common = event.replaceAll(".*\\{(appId=.*?sdkVersionName=[^,}]*),? ?.*", "$1");
            if (!common.equals(commonParams)) {
                commonParams = common;
                HostRuntime.print("AT-stats", "common params: " + common);
            }
            HostRuntime.print("AT-stats", event.replace(common + ", ", "").replace(common, ""));
        }
    }

    /**
     * Starts empty, so the first event always prints its common params.
     */
    private String commonParams = "";

    /**
     * Taps the ball's centre: window x and y plus half the ball size, e.g. window (0, 400) and a
     * 150 px ball give (75, 475), sent as DOWN then UP at that one point.
     */
    private static void tap(FloatBallPopup ball) {
        View root = ball.getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        float x = lp.x + ball.ballSize / 2f, y = lp.y + ball.ballSize / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_UP, x, y);
        HostRuntime.idle(10);
    }

    /**
     * Moves in five equal MOVE steps, then lifts at the target. From x 75 to 250 the steps are
     * 110, 145, 180, 215 and 250.
     */
    private static void drag(FloatBallPopup ball, float toX, float toY) {
        View root = ball.getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        float x = lp.x + ball.ballSize / 2f, y = lp.y + ball.ballSize / 2f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++)
            touch(root, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
        touch(root, MotionEvent.ACTION_UP, toX, toY);
    }

    /** What the window manager does on a touch outside a window that watches for it. */
    private static void touchOutside(PopupWindow window) {
        touch(window.getContentView().getRootView(), MotionEvent.ACTION_OUTSIDE, 0, 0);
    }

    /**
     * Down time and event time are both now, with no meta state; the event is recycled once
     * dispatch has returned.
     */
    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * CATEGORY_DEFAULT is needed because startActivity adds it to implicit intents, and only
     * activities whose filters have it are resolved; the scheme is optional.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null)
            filter.addDataScheme(scheme);
        return filter;
    }

    /**
     * Installs a minimal package with a MainActivity and attaches the filters to it, so implicit
     * intents with those actions and schemes resolve to this package.
     */
    private void installApp(String packageName, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(component);
        for (IntentFilter filter : filters)
            packages.addIntentFilterForActivity(component, filter);
    }
}
