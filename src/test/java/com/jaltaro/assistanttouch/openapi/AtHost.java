package com.jaltaro.assistanttouch.openapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.talnero.stubserver.FuncBallEndpoints;
import com.talnero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.assistant.floatball.FloatBallPopup;
import app.assistant.floatball.PromptDialogFragment;
import assistive.items.AssistiveItemManager;
import sdk.gamefunc.GameFuncRequest;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;

/** The host's and the device's part for the float ball tests: app id, installed apps, provider, taps. */
public final class AtHost {
    public static final String APP_ID = "hostgame-1001";
    public static final String SHARE_APP = "com.example.shareapp";
    /** Events the SDK reported through AppUtils.stats: "eventId params". */
    public static final List<String> events = new ArrayList<>();

    public static class Launcher extends FragmentActivity {
    }

    private AtHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ShadowPackageManager packages() {
        return shadowOf(app().getPackageManager());
    }

    /** Clears what an earlier test left in the SDK's statics, once its background fetch is over. */
    public static void reset(String appId) throws Exception {
        AssistiveItemManager old = AssistiveItemManager.instance;
        for (int i = 0; old != null && old.requesting.get() && i < 300; i++)
            Thread.sleep(50);
        if (FloatBallPopup.instance != null && FloatBallPopup.instance.isShowing())
            FloatBallPopup.instance.dismiss();
        FloatBallPopup.instance = null;
        AssistiveItemManager.instance = null;
        PromptDialogFragment.instance = null;
        AssistantTouch.applicationCtx = null;
        AssistantTouch.appId = null;
        AssistantZygoteProvider.mWeakActivity = null;
        AssistantZygoteProvider.hostActivityName = "";
        AssistantZygoteProvider.mActivities.clear();
        AppUtils.stats = null;
        PullStatsReporter.lastExpandTime = 0;
        PullStatsReporter.sessionId = "";
        events.clear();
        GameFuncRequest.apiUrl = StubServer.start().baseUrl() + FuncBallEndpoints.PATH + "sdkGameFuncBall";
        Bundle metaData = new Bundle();
        metaData.putString("com.talnero.ads.KEY_APP_ID", appId);
        packages().getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
        ComponentName launcher = new ComponentName(app(), Launcher.class);
        packages().addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(launcher, main);
    }

    /** Android creates the SDK's provider; its stats handler is then wrapped to record events. */
    public static void startSdk() {
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.jaltaro.assistanttouch.zygote");
        final IStats sdkStats = AppUtils.stats;
        AppUtils.stats = new IStats() {
            public void onEvent(android.content.Context c, String id, HashMap<String, String> map) {
                events.add(id + " " + map);
                sdkStats.onEvent(c, id, map);
            }

            public void onRandomEvent(android.content.Context c, String id, HashMap<String, String> map) {
            }

            public void onHighRandomEvent(android.content.Context c, String id, HashMap<String, String> map) {
            }

            public void onSpecialEvent(android.content.Context c, String id, HashMap<String, String> map, Class<?> cls) {
            }
        };
    }

    /** Waits for the item fetch that starts 1 s after the SDK. */
    public static void awaitFetch() throws InterruptedException {
        for (int i = 0; AssistiveItemManager.getInstance().requesting.get() && i < 300; i++)
            Thread.sleep(50);
        idle(0);
    }

    public static void install(String packageName, int versionCode, IntentFilter... filters) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages().installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packages().addActivityIfNotPresent(component);
        for (IntentFilter filter : filters)
            packages().addIntentFilterForActivity(component, filter);
    }

    public static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null)
            filter.addDataScheme(scheme);
        return filter;
    }

    public static void installShareApp() {
        install(SHARE_APP, 1, filter("com.talnero.action.external.SEND_SELF", null), filter(Intent.ACTION_VIEW, "shareits"));
    }

    public static void installStore() {
        install("com.android.vending", 1, filter(Intent.ACTION_VIEW, "market"));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void touch(FloatBallPopup ball, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.getContentView().getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(FloatBallPopup ball) {
        // Robolectric's ViewConfiguration gives a touch slop of 0 to the no-argument constructor
        // the ball uses; a device gives its own slop
        ball.touchSlop = ViewConfiguration.get(app()).getScaledTouchSlop();
        View root = ball.getContentView().getRootView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, lp.x + 1, lp.y + 1);
        touch(ball, MotionEvent.ACTION_UP, lp.x + 1, lp.y + 1);
        idle(10);
    }
}
