/*
 * Tests ShareItStats and BeylaEventUtil against the event store of BeylaCollector. init registers
 * broadcast receivers, game and level events are kept as EventEntity rows, and a connectivity
 * broadcast makes KeepUploadManager send them to the stub server. Durations come from times saved
 * in GameSettings and are reported in whole seconds. setUp nulls the static singletons by
 * reflection so each test's init starts fresh.
 */
package com.talnero.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Pair;

import com.talnero.analytics.Stats;
import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.ccf.CloudConfigSpare;
import com.talnero.common.receiver.DogReceiver;
import com.talnero.common.upload.KeepUploadManager;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.data.GameSettings;
import com.talnero.stubserver.StatsEndpoints;
import com.talnero.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These singletons live in static fields, so without nulling them one test's events and
        // config would carry into the next.
        reset(BeylaCollector.class, "sInstance");
        reset(CloudConfigSpare.class, "mInstance");
        ShareItStats.hasInitFlurry.set(false);
    }

    /**
     * f.set with a null target works only on a static field; setAccessible lets it reach private
     * ones.
     */
    static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void initRegistersReceiversAndSkipsFlurryWithoutKey() {
        ShareItStats.init(app, StatsTest.class, "9.9");
        List<String> registered = new ArrayList<>();
        // Each receiver is recorded by its filter's first action, prefixed "dog:" when it is a
        // DogReceiver, so the asserts can tell which receiver holds which action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            registered.add((wrapper.getBroadcastReceiver() instanceof DogReceiver ? "dog:" : "")
                    + wrapper.getIntentFilter().getAction(0));
        assertTrue(registered.contains("dog:3b4659df5e461c5e625a2c19a9797afc"));
        assertTrue(registered.contains(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered.contains(Intent.ACTION_SCREEN_OFF));
        assertEquals("9.9", BeylaCollector.getUnitSdkVerName());
        assertFalse(ShareItStats.hasInitFlurry.get());
    }

    @Test
    public void gameEventsAreKeptAndUploadedWhenTheNetworkChanges() throws Exception {
        // The upload URL is pointed at the server and its record is cleared before init, so only
        // this test's two events are counted.
        KeepUploadManager.uploadUrl = StubServer.start().baseUrl() + StatsEndpoints.PATH;
        StatsEndpoints.clear();
        ShareItStats.init(app, StatsTest.class, "9.9");
        BeylaEventUtil.gameStart();
        BeylaEventUtil.gameLevelStart("3");
        assertEquals(2, BeylaCollector.getInstance().getEvents(10).size());

        // idle delivers the broadcast to the receiver; the loop then waits in real time, at most
        // 100 rounds of 50 ms, until the store holds no event.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && !BeylaCollector.getInstance().getEvents(1).isEmpty(); i++)
            Thread.sleep(50);
        List<JSONObject> received = StatsEndpoints.received();
        assertEquals(2, received.size());
        assertEquals("game_start", received.get(0).getString("name"));
        assertEquals("3", received.get(1).getJSONObject("params").getString("level"));
        assertEquals("9.9", received.get(1).getString("sdk_ver"));
    }

    @Test
    public void eventsStayKeptWhenTheServerRefuses() throws Exception {
        Stats.onEvent(app, "e1");
        KeepUploadManager.uploadUrl = StubServer.start().baseUrl() + "/no-such-path";
        // The server refuses a path it does not serve, so upload returns an empty list and the one
        // event stays kept.
        assertEquals(0, KeepUploadManager.upload(app).size());
        assertEquals(1, BeylaCollector.getInstance().getEvents(10).size());
    }

    @Test
    public void gameEndPlayTimeIsMinusOneWhenNotPositiveOrOverSixHours() {
        long now = System.currentTimeMillis();
        // 30 000 ms ago gives "30"; a start a minute ahead is negative and seven hours ago exceeds
        // six hours, and both give "-1".
        GameSettings.saveGameStartTime(now - 30_000L);
        BeylaEventUtil.gameEnd();
        assertEquals("30", lastParam("play_time"));
        GameSettings.saveGameStartTime(now + 60_000L);
        BeylaEventUtil.gameEnd();
        assertEquals("-1", lastParam("play_time"));
        GameSettings.saveGameStartTime(now - 7 * 3600_000L);
        BeylaEventUtil.gameEnd();
        assertEquals("-1", lastParam("play_time"));
    }

    @Test
    public void levelEndWithoutStartGivesZero() throws Exception {
        // Level 2 was never started, so its end reports duration "0"; the level param is the ended
        // level.
        BeylaEventUtil.gameLevelStart("1");
        BeylaEventUtil.gameLevelEnd("2");
        assertEquals("0", lastParam("duration"));
        assertEquals("2", lastParam("level"));
    }

    @Test
    public void pauseMeasuresFromResume() {
        // With no resume time saved, the pause reports 0; once resume is 20 s ago, it counts from
        // there and not from the start 100 s ago.
        BeylaEventUtil.gamePause();
        assertEquals("0", lastParam("duration"));
        long now = System.currentTimeMillis();
        GameSettings.saveGameStartTime(now - 100_000L);
        GameSettings.saveGameResumeTime(now - 20_000L);
        BeylaEventUtil.gamePause();
        assertEquals("20", lastParam("duration"));
    }

    /**
     * Returns key's value from the newest kept event, or null when that event lacks it; an empty
     * store makes events.get(-1) throw.
     */
    private static String lastParam(String key) {
        List<EventEntity> events = BeylaCollector.getInstance().getEvents(Integer.MAX_VALUE);
        for (Pair<String, String> pair : events.get(events.size() - 1).getParams())
            if (key.equals(pair.first))
                return pair.second;
        return null;
    }
}
