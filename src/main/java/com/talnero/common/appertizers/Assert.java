package com.talnero.common.appertizers;

import android.text.TextUtils;

/**
 * Checks that fail only while debugging; in release builds they do nothing.
 */
public class Assert {

    public static void notNull(Object object) {
        if (object == null) {
            fail("object is null");
        }
    }

    public static void notNE(String str) {
        if (TextUtils.isEmpty(str)) {
            fail("string is null or empty");
        }
    }

    /**
     * Throws only in debuggable builds; otherwise it logs a warning and returns, so callers must
     * still cope with the bad value.
     */
    public static void fail(String msg) {
        if (Logger.isDebugging()) {
            throw new AssertionError(msg);
        }
        Logger.w("Assert", msg);
    }
}
