package com.talnero.common.lang;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Gives the SDK the host application's context without anyone handing it over: it asks the
 * process's ActivityThread for the current Application.
 */
public class ObjectStore {

    public static Context getContext() {
        try {
            // Reached by reflection; any failure, or no Application yet, gives null.
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
