package com.jaltaro.assistanttouch.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.assistant.floatball.FloatBallPopup;
import stats.report.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class AssistantZygoteProviderTest {
    @Before
    public void setUp() throws Exception {
        AtHost.reset(AtHost.APP_ID);
        AtHost.installShareApp();
    }

    /** AT1: the provider starts the SDK; the launcher activity becomes the host and gets the ball. */
    @Test
    public void providerStartsSdkAndTracksTheHost() throws Exception {
        Robolectric.setupContentProvider(AssistantZygoteProvider.class, "com.jaltaro.assistanttouch.zygote");
        assertSame(AtHost.app(), AssistantTouch.applicationCtx);
        assertEquals(AtHost.APP_ID, AssistantTouch.getAppId());
        assertNotNull(AppUtils.stats);

        ActivityController<AtHost.Launcher> host = Robolectric.buildActivity(AtHost.Launcher.class).setup();
        assertSame(host.get(), AssistantZygoteProvider.getHostActivity());
        assertTrue(AssistantZygoteProvider.mActivities.contains(host.get()));
        AtHost.idle(1000);
        assertTrue(FloatBallPopup.instance.isShowing());

        host.pause().stop().destroy();
        assertNull(AssistantZygoteProvider.getHostActivity());
        assertNull(FloatBallPopup.instance);
        assertFalse(AssistantZygoteProvider.mActivities.contains(host.get()));
    }
}
