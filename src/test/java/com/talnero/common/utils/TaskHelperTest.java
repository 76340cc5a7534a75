/*
 * Checks the two TaskHelper paths: execZForSDK runs a Task's execute off the main thread and hands
 * whatever it throws to callback on the main looper, and exec with a UITask runs callback on the
 * main looper, with a null exception, only after its delay.
 */
package com.talnero.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskHelperTest {
    @Test
    public void executeRunsOffMainAndCallbackGetsItsExceptionOnMain() throws Exception {
        final List<Object> seen = new ArrayList<>();
        final Exception failure = new Exception("boom");
        TaskHelper.execZForSDK(new TaskHelper.Task() {
            @Override
            public void execute() throws Exception {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                throw failure;
            }

            @Override
            public void callback(Exception e) {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                seen.add(e);
            }
        });
        // The worker is a real thread, so each round sleeps 10 ms in real time and then drains the
        // main looper, until execute's entry and callback's two have arrived or 200 rounds have
        // passed.
        for (int i = 0; i < 200 && seen.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, seen.get(0));
        assertEquals(true, seen.get(1));
        assertEquals(failure, seen.get(2));
    }

    @Test
    public void uiTaskCallbackWaitsForItsDelayOnTheMainLooper() {
        final boolean[] called = {false};
        TaskHelper.exec(new TaskHelper.UITask() {
            @Override
            public void callback(Exception e) {
                called[0] = e == null;
            }
        }, 0, 1000);
        // The third argument, 1000, is the delay: after 999 ms of looper time nothing has run, and
        // the next 1 ms fires the callback.
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertFalse(called[0]);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertTrue(called[0]);
    }
}
