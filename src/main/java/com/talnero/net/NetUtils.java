/*
 * Small helpers for the network and update code: a blank-string test, a connectivity check that
 * reads the active network from ConnectivityManager and turns any failure into "not connected",
 * and reading a stream into a UTF-8 string with quiet closing.
 */
package com.talnero.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class NetUtils {

    public static boolean isBlank(String str) {
        // Whitespace-only strings count as blank, so "  " is blank just like null and "".
        return str == null || str.trim().length() == 0;
    }

    public static boolean hasNetWork(Context context) {
        return checkConnected(context).first;
    }

    /**
     * first: a network is connected; second: it is Wi-Fi.
     */
    public static Pair<Boolean, Boolean> checkConnected(Context context) {
        // Any exception here, for example from getSystemService or the cast, gives (false, false)
        // instead of propagating.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            // Wi-Fi is reported only for a connected network, so the pair is never (false, true).
            return new Pair<>(connected, connected && info.getType() == ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            return new Pair<>(false, false);
        }
    }

    /**
     * Reads the whole stream as UTF-8; closeStream closes it afterwards.
     */
    public static String inputStreamToString(InputStream inputStream, boolean closeStream) throws IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character that is
            // split across two 4096-byte reads intact.
            return outputStream.toString("UTF-8");
        } finally {
            // This runs in the finally block, so with closeStream the stream is closed even when a
            // read throws.
            if (closeStream) {
                close(inputStream);
            }
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
