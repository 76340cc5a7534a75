/*
 * Checks that a DynamicValue with a 3000 ms lifetime reports needing an update only once that much
 * main-looper time has passed, that updateValue stores the value and restarts the count, and that
 * a true second argument makes it stale from the start.
 */
package com.talnero.common.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DynamicValueTest {
    @Test
    public void valueGoesStaleAfterItsTtlAndUpdateRestartsIt() {
        DynamicValue value = new DynamicValue(true, false, 3000L);
        // 2999 ms is one short of the lifetime, so the next 1 ms is what flips it.
        shadowOf(Looper.getMainLooper()).idleFor(2999, TimeUnit.MILLISECONDS);
        assertFalse(value.isNeedUpdate());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertTrue(value.isNeedUpdate());
        value.updateValue(false);
        assertFalse(value.isNeedUpdate());
        assertFalse(value.getBooleanValue());
        assertTrue(new DynamicValue(true, true, 3000L).isNeedUpdate());
    }
}
