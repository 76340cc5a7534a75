package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.talnero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What Android and the game's device do for the host under Robolectric: launcher entry, stub server, time. */
public final class HostRuntime {
    private HostRuntime() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers HostGameActivity as the launcher activity, as the game's own manifest does. */
    public static void registerLauncher() {
        ComponentName component = new ComponentName(app(), HostGameActivity.class);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<HostGameActivity> launch() {
        return Robolectric.buildActivity(HostGameActivity.class).setup();
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
