/*
 * Posts each toast to the main looper and builds it with the application context from ObjectStore,
 * so callers need no context of their own.
 */
package com.talnero.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talnero.common.lang.ObjectStore;

/**
 * Toasts that may be asked for from any thread: they are always shown on the main thread.
 */
public class SafeToast {

    public static void showToast(final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context is looked up when the post runs; without one the toast is dropped
                // silently.
                Context context = ObjectStore.getContext();
                if (context != null) {
                    Toast.makeText(context, msg, duration).show();
                }
            }
        });
    }

    public static void showToast(int resId, int duration) {
        // resId is resolved on the calling thread, and only the resulting string is posted.
        Context context = ObjectStore.getContext();
        if (context != null) {
            showToast(context.getString(resId), duration);
        }
    }
}
