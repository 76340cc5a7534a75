/*
 * Robolectric tests for the getters that read the game_ad config stored in the cloud_config
 * settings. CloudConfig reads top-level keys. CloudConfigSpare reads the keys inside
 * common_config's upload_event_config. setUp clears both singletons by reflection, so each test
 * starts with new instances and nothing carries over between tests. The three tests cover a
 * well-formed config, no config at all, and malformed JSON at each level, which must fall back to
 * the caller's defaults.
 */
package com.talnero.ccf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnero.common.appertizers.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each pair is a static field name and its class; both fields are set to null, which needs
        // setAccessible.
        for (String[] singleton : new String[][]{{"sInstance", "CloudManager"}, {"mInstance", "CloudConfigSpare"}}) {
            Field f = Class.forName("com.talnero.ccf." + singleton[1]).getDeclaredField(singleton[0]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void storeGameAd(String json) {
        // The settings file and key the config getters read from.
        new Settings(context, "cloud_config").set("game_ad", json);
    }

    @Test
    public void gettersReadTheStoredGameAdConfig() {
        // retries is stored as the string "4" and read back as int 4; common_config is itself a
        // JSON string that holds upload_event_config.
        storeGameAd("{\"update_interval\":3600000,\"retries\":\"4\",\"debug\":true,\"version\":\"12\","
                + "\"common_config\":\"{\\\"upload_event_config\\\":{\\\"max_upload_count\\\":3,\\\"upload_enable\\\":false}}\"}");
        assertEquals(3600000L, CloudConfig.getLongConfig(context, "update_interval", 1L));
        assertEquals(4, CloudConfig.getIntConfig(context, "retries", 1));
        assertTrue(CloudConfig.getBooleanConfig(context, "debug", false));
        assertEquals("12", CloudConfig.getStringConfig(context, "version"));
        assertTrue(CloudConfig.hasConfig(context, "common_config"));
        assertEquals("12", CloudConfig.getBusinessConfigs("game_ad").get("version"));
        // The spare getters read inside upload_event_config: max_upload_count 3 and upload_enable
        // false.
        assertEquals(3, CloudConfigSpare.getInstance().getIntConfig("max_upload_count", 100));
        assertFalse(CloudConfigSpare.getInstance().getBooleanConfig("upload_enable", true));
    }

    @Test
    public void missingConfigGivesTheDefaults() {
        assertEquals(7, CloudConfig.getIntConfig(context, "retries", 7));
        assertEquals("d", CloudConfig.getStringConfig(context, "version", "d"));
        // The getter without a default returns null for a missing key.
        assertNull(CloudConfig.getStringConfig(context, "version"));
        assertFalse(CloudConfig.hasConfig(context, "version"));
        assertTrue(CloudConfig.getBusinessConfigs("game_ad").isEmpty());
        assertEquals(100, CloudConfigSpare.getInstance().getIntConfig("max_upload_count", 100));
    }

    @Test
    public void malformedJsonGivesTheDefaults() {
        // Text that is not JSON leaves every getter on its default.
        storeGameAd("{not json");
        assertEquals(7, CloudConfig.getIntConfig(context, "retries", 7));
        assertEquals(5L, CloudConfigSpare.getInstance().getLongConfig("interval", 5L));

        // "many" is not an int, so retries falls back to 7; the unparsable common_config leaves
        // the spare getters on their defaults.
        storeGameAd("{\"retries\":\"many\",\"common_config\":\"{broken\"}");
        assertEquals(7, CloudConfig.getIntConfig(context, "retries", 7));
        assertEquals("x", CloudConfigSpare.getInstance().getStringConfig("url", "x"));

        // common_config given as an object rather than a string, with upload_event_config as
        // "[1,2]", still yields the default true.
        storeGameAd("{\"common_config\":{\"upload_event_config\":\"[1,2]\"}}");
        assertTrue(CloudConfigSpare.getInstance().getBooleanConfig("upload_enable", true));
    }
}
