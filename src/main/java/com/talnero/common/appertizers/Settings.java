/*
 * Wraps one SharedPreferences file opened in private mode. Each plain setter opens its own editor
 * and applies it, which updates memory at once and writes to disk in the background. The
 * commitNow=false forms put values into one shared pending editor instead. commit() writes that
 * editor synchronously and then drops it, so queued values stay invisible to the getters until
 * commit runs.
 */
package com.talnero.common.appertizers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. The two-argument setters write at once; the forms taking a
 * trailing {@code false} only queue the value until {@link #commit()}.
 */
public class Settings {
    private final SharedPreferences mPreferences;
    /**
     * Null until the first queued write, and reset by commit so the next batch starts with a fresh
     * editor.
     */
    private SharedPreferences.Editor mPending;

    /**
     * The app's default preferences file.
     */
    public Settings(Context context) {
        // For example, package "com.example.app" opens the file "com.example.app_preferences".
        this(context, context.getPackageName() + "_preferences");
    }

    public Settings(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null when absent.
     */
    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void set(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * True writes through set(key, value) at once; false only queues the value in the pending
     * editor.
     */
    public void set(String key, String value, boolean commitNow) {
        if (commitNow) {
            set(key, value);
        } else {
            pending().putString(key, value);
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value, boolean commitNow) {
        if (commitNow) {
            setInt(key, value);
        } else {
            pending().putInt(key, value);
        }
    }

    /**
     * 0 when absent.
     */
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void setLong(String key, long value, boolean commitNow) {
        if (commitNow) {
            setLong(key, value);
        } else {
            pending().putLong(key, value);
        }
    }

    /**
     * Writes every value queued by the {@code false} setters of this instance.
     */
    public synchronized boolean commit() {
        if (mPending == null) {
            // Nothing queued counts as a successful write.
            return true;
        }
        // Editor.commit writes synchronously and returns false when storage fails. The queued
        // values are dropped either way because mPending is cleared, so a failed batch is not
        // retried.
        boolean result = mPending.commit();
        mPending = null;
        return result;
    }

    private synchronized SharedPreferences.Editor pending() {
        if (mPending == null) {
            mPending = mPreferences.edit();
        }
        return mPending;
    }
}
