/*
 * Keeps one shared wrapper over the "sunit_update" Settings file, created on first use with
 * ObjectStore's context. That context must therefore be set before getInstance is first called.
 */
package sunit.update.util;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

/**
 * The update module's store: download_path (the downloaded package) and download_version (its
 * version code).
 */
public class PrefsStore {
    public static final String PREFS_NAME = "sunit_update";

    public volatile static PrefsStore instance;

    public Settings settings;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock. The second null
     * check inside the lock stops two threads from each creating a store.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public PrefsStore() {
        settings = new Settings(ObjectStore.getContext(), PREFS_NAME);
    }

    public String getString(String key, String defValue) {
        return settings.get(key, defValue);
    }

    public void putString(String key, String value) {
        settings.set(key, value);
    }

    public void putInt(String key, int value) {
        settings.setInt(key, value);
    }
}
