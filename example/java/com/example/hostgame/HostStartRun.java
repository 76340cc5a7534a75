package com.example.hostgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host starts: its launcher activity comes up with the stub server behind it. */
@RunWith(RobolectricTestRunner.class)
public class HostStartRun {
    @Test
    public void hostStarts() {
        // The launcher entry must exist before the activity is built.
        HostRuntime.registerLauncher();
        // Starts the stub server and prints its address.
        HostRuntime.print("host", "stub server at " + HostRuntime.server().baseUrl());
        HostGameActivity activity = HostRuntime.launch().get();
        HostRuntime.print("host", "launcher activity " + activity.getClass().getSimpleName() + " resumed");
    }
}
