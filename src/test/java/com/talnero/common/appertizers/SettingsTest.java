/*
 * Checks that Settings writes made with a false flag wait in the writer until commit, while the
 * two-argument setters are stored at once; a second Settings on the same name reads the shared
 * store, and one built without a name does not.
 */
package com.talnero.common.appertizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void deferredWritesWaitForCommitWhilePlainSettersWriteAtOnce() {
        Settings writer = new Settings(RuntimeEnvironment.getApplication(), "cloud_config");
        Settings reader = new Settings(RuntimeEnvironment.getApplication(), "cloud_config");
        writer.set("k", "v", false);
        writer.setLong("k_v", 7L, false);
        writer.setInt("k_av", 3, false);
        assertNull(reader.get("k"));
        assertEquals(0L, reader.getLong("k_v"));
        // This immediate write shows up in the reader, yet the deferred int still reads as the -1
        // default, so it did not push out the pending writes.
        writer.setLong("other", 5L);
        assertEquals(5L, reader.getLong("other"));
        assertEquals(-1, reader.getInt("k_av", -1));

        writer.commit();
        assertEquals("v", reader.get("k"));
        assertEquals(7L, reader.getLong("k_v"));
        assertEquals(3, reader.getInt("k_av", -1));
        assertNull(new Settings(RuntimeEnvironment.getApplication()).get("k"));
    }
}
