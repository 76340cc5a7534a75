package com.jaltaro.assistanttouch.openapi;

import static org.junit.Assert.*;

import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.assistant.floatball.FloatBallPopup;
import stats.report.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AssistantZygoteProviderTest {
    /** AT1: the provider starts the SDK; the launcher activity becomes the host, gets the ball, and releases it. */
    @Test
    public void providerStartsSdkAndTracksTheHost() throws Exception {
        AtHost.reset(AtHost.APP_ID);
        AtHost.installShareApp();
        AtHost.startSdk();
        assertSame(AtHost.app(), AssistantTouch.applicationCtx);
        assertEquals(AtHost.APP_ID, AssistantTouch.getAppId());
        assertNotNull(AppUtils.stats);

        ActivityController<AtHost.Launcher> host = Robolectric.buildActivity(AtHost.Launcher.class).setup();
        assertSame(host.get(), AssistantZygoteProvider.getHostActivity());
        // The ball is shown after a delay, so this runs 1 s of looper time.
        AtHost.idle(1000);
        assertTrue(FloatBallPopup.instance.isShowing());
        // Destroying the host clears the host activity and drops the ball's instance.
        host.pause().stop().destroy();
        assertNull(AssistantZygoteProvider.getHostActivity());
        assertNull(FloatBallPopup.instance);
        AtHost.awaitFetch();
    }

    /** AT1: a host with no launcher activity and no host class in its meta-data has no host activity. */
    @Test
    public void withoutLauncherNoActivityIsTheHost() throws Exception {
        AtHost.reset(AtHost.APP_ID);
        // Without its MAIN/LAUNCHER filter, and with no host class in the meta-data that reset
        // writes, no activity qualifies as host.
        AtHost.packages().clearIntentFilterForActivity(new ComponentName(AtHost.app(), AtHost.Launcher.class));
        AtHost.startSdk();
        Robolectric.buildActivity(AtHost.Launcher.class).setup();
        assertNull(AssistantZygoteProvider.getHostActivity());
        AtHost.awaitFetch();
    }
}
