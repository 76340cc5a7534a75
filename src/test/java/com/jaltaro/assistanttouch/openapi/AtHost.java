/*
 * Test helper that plays both the host app and the device for the float ball tests. reset() waits
 * out any fetch and clears the SDK's static state. It then points the item request at a fresh stub
 * server and declares the app id and a launcher activity in the package manager. startSdk() then
 * creates the provider that starts the SDK. The install helpers fake other apps through
 * ShadowPackageManager. idle, await, touch and tap drive the main looper and the ball window.
 * events() reads back what the stats handler logged.
 */
package com.jaltaro.assistanttouch.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.talnero.stubserver.FuncBallEndpoints;
import com.talnero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.assistant.floatball.FloatBallPopup;
import assistive.items.AssistiveItemManager;
import sdk.gamefunc.GameFuncRequest;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;

/** The host's and the device's part in the float ball tests. */
public final class AtHost {
    /**
     * The app id the stub server has items for; "no-such-app" gets a 404 instead.
     */
    public static final String APP_ID = "hostgame-1001";
    public static final String SHARE_APP = "com.example.shareapp";

    /**
     * The activity declared with a MAIN/LAUNCHER filter on every reset.
     */
    public static class Launcher extends FragmentActivity {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowPackageManager packages() {
        return shadowOf(app().getPackageManager());
    }

    /** Clears the SDK's statics once the last fetch is over; the host declares appId. */
    public static void reset(String appId) throws Exception {
        // Lets a request from the previous test finish before the statics it would write to are
        // cleared.
        if (AssistiveItemManager.instance != null)
            awaitFetch();
        if (FloatBallPopup.instance != null)
            FloatBallPopup.instance.dismiss();
        FloatBallPopup.instance = null;
        AssistiveItemManager.instance = null;
        AssistantTouch.applicationCtx = null;
        AssistantTouch.appId = null;
        AssistantZygoteProvider.mWeakActivity = null;
        AssistantZygoteProvider.hostActivityName = "";
        AssistantZygoteProvider.mActivities.clear();
        AppUtils.stats = null;
        PullStatsReporter.lastExpandTime = 0;
        // Each reset starts the stub server and aims the item request at its func ball path.
        GameFuncRequest.apiUrl = StubServer.start().baseUrl() + FuncBallEndpoints.PATH + "sdkGameFuncBall";
        Bundle metaData = new Bundle();
        metaData.putString("com.talnero.ads.KEY_APP_ID", appId);
        // Replaces the host's whole meta-data bundle, so the app id is the only key it holds.
        packages().getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
        ComponentName launcher = new ComponentName(app(), Launcher.class);
        packages().addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter is added again each time because a test clears it.
        packages().addIntentFilterForActivity(launcher, main);
    }

    public static void startSdk() {
        // Creates the provider under its authority; creating it is what starts the SDK.
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.jaltaro.assistanttouch.zygote");
    }

    /** "eventId {params}" of each event the SDK's stats handler got. */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AssistantZygoteProvider.TAG))
            if (item.msg.startsWith("#onEvent eventId = "))
                events.add(item.msg.substring(19).replace(" infoMap = ", " "));
        return events;
    }

    public static void awaitFetch() throws InterruptedException {
        // Done once the manager's requesting flag is false.
        await(() -> !AssistiveItemManager.getInstance().requesting.get());
    }

    /** Lets background work run, up to 15 s, until done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Tries at most 300 times, sleeping 50 ms and running due main-looper tasks between
        // checks, about 15 s in all. On timeout it returns without failing, so the caller's own
        // asserts must catch an unfinished job.
        for (int i = 0; !done.getAsBoolean() && i < 300; i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    /** An app with one activity for VIEW of the schemes, or for the action. */
    public static void install(String packageName, int versionCode, String... schemesOrAction) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        packages().installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages().addActivityIfNotPresent(component);
        for (String value : schemesOrAction) {
            // A value containing a dot is taken as an intent action; any other value is a data
            // scheme for ACTION_VIEW. For example, installShareApp gets one filter for the
            // SEND_SELF action and one for VIEW with scheme shareits, both in CATEGORY_DEFAULT.
            IntentFilter filter = new IntentFilter(value.contains(".") ? value : Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (!value.contains("."))
                filter.addDataScheme(value);
            packages().addIntentFilterForActivity(component, filter);
        }
    }

    public static void uninstall(String packageName) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages().clearIntentFilterForActivity(component);
        packages().removeActivity(component);
        packages().removePackage(packageName);
    }

    public static void installShareApp() {
        // The share app at version code 1, reachable by its custom action and by the shareits
        // scheme.
        install(SHARE_APP, 1, "com.talnero.action.external.SEND_SELF", "shareits");
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(PopupWindow window, int action, float x, float y) {
        // Sends a single touch event, with down and event time 0, to the root view of the window's
        // content.
        window.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void tap(FloatBallPopup ball) {
        // The ball window's x and y come from its root view's WindowManager layout params.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getContentView().getRootView().getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, lp.x + 1, lp.y + 1);
        // Between down and up the finger moves only 2 px across and 1 px down; the 10 ms idle that
        // follows runs the handling the tap posted.
        touch(ball, MotionEvent.ACTION_UP, lp.x + 3, lp.y + 2);
        idle(10);
    }
}
