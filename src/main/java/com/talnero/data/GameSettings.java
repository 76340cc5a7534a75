/*
 * Each accessor opens the "game_settings" file through a new Settings built on ObjectStore's
 * context. When no context is found, reads return "" or 0 and writes are skipped without notice.
 * Level start times are kept per level, under the prefix key followed by the level string.
 */
package com.talnero.data;

import android.content.Context;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

/**
 * The game's own values, in the "game_settings" file. Times are wall-clock ms, 0 when unset.
 * The login module saves the logged-in user's id here.
 */
public class GameSettings {
    private static final String NAME = "game_settings";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_GAME_START_TIME = "game_start_time";
    private static final String KEY_GAME_RESUME_TIME = "game_resume_time";
    private static final String KEY_GAME_LEVEL_START_TIME = "game_level_start_time_";

    private static Settings getSettings() {
        Context context = ObjectStore.getContext();
        // A null context is the only failure passed on to callers, and every accessor below checks
        // for it.
        return context == null ? null : new Settings(context, NAME);
    }

    /**
     * "" when nobody has logged in.
     */
    public static String getUserId() {
        Settings settings = getSettings();
        // Falls back to "" also when the key is absent.
        return settings == null ? "" : settings.get(KEY_USER_ID, "");
    }

    public static void saveUserId(String userId) {
        Settings settings = getSettings();
        if (settings != null) {
            settings.set(KEY_USER_ID, userId);
        }
    }

    public static long getGameStartTime() {
        return getLong(KEY_GAME_START_TIME);
    }

    public static void saveGameStartTime(long time) {
        setLong(KEY_GAME_START_TIME, time);
    }

    public static long getGameResumeTime() {
        return getLong(KEY_GAME_RESUME_TIME);
    }

    public static void saveGameResumeTime(long time) {
        setLong(KEY_GAME_RESUME_TIME, time);
    }

    public static long getGameLevelStartTime(String level) {
        // For example, level "3" reads the key "game_level_start_time_3", and a null level reads
        // "game_level_start_time_null".
        return getLong(KEY_GAME_LEVEL_START_TIME + level);
    }

    public static void saveGameLevelStartTime(String level, long time) {
        setLong(KEY_GAME_LEVEL_START_TIME + level, time);
    }

    private static long getLong(String key) {
        Settings settings = getSettings();
        return settings == null ? 0L : settings.getLong(key);
    }

    private static void setLong(String key, long value) {
        Settings settings = getSettings();
        if (settings != null) {
            // Written with apply, so the value is readable at once in this process while the disk
            // write finishes in the background.
            settings.setLong(key, value);
        }
    }
}
