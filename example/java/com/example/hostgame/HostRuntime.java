package com.example.hostgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.talnero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What Android and the game's device do for the host under Robolectric: launcher entry, stub server, time. */
public final class HostRuntime {
    private HostRuntime() {
    }

    public static Application app() {
        // The one Application Robolectric made for this run.
        return RuntimeEnvironment.getApplication();
    }

    /** Registers HostGameActivity as the launcher activity, as the game's own manifest does. */
    public static void registerLauncher() {
        ComponentName component = new ComponentName(app(), HostGameActivity.class);
        // Only added when absent, so calling this twice does no harm.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * A new app process in which Android binds the app's real services (the run clears
     * robolectric.bindRealServices after it): FileProvider's roots, cached from an earlier run's files dir, are gone.
     */
    public static void newProcessWithRealServices() {
        // Must be set before Robolectric builds the next process.
        System.setProperty("robolectric.bindRealServices", "true");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static StubServer server() {
        try {
            // Wrapped unchecked so callers can use server().baseUrl() inline.
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<HostGameActivity> launch() {
        // setup() takes the activity through create, start and resume, so it is ready on return.
        return Robolectric.buildActivity(HostGameActivity.class).setup();
    }

    /** Lets time pass on the main looper, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets looper time pass while the SDK's worker threads run, until done (at most 200 rounds of 50 ms looper time, 25 ms real time). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves looper time 50 ms and sleeps 25 ms so worker threads can post back. At
        // most 400 rounds run, which is 20 s looper time and 10 s real time.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        // This runs even when done never turned true; there is no timeout error. It also runs what
        // the last round's workers posted.
        idle(50);
    }

    public static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }
}
