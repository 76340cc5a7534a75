package com.talnero.analytics;

import android.content.Context;

import com.talnero.analytics.collector.BeylaCollector;

import java.util.HashMap;

/**
 * The SDK's stats entry: each event goes to the collector, which keeps it until KeepUploadManager
 * uploads it to the stats server.
 */
public class Stats {

    public static void onEvent(Context context, String eventId) {
        // A null info records the event with no parameters.
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> info) {
        BeylaCollector.getInstance().onEvent(context, eventId, info);
    }

    /**
     * The random, high-random and special variants record every event as onEvent does, with no
     * sampling; the collector class is ignored.
     */
    public static void onRandomEvent(Context context, String eventId, HashMap<String, String> info) {
        onEvent(context, eventId, info);
    }

    public static void onHighRandomEvent(Context context, String eventId, HashMap<String, String> info) {
        onEvent(context, eventId, info);
    }

    public static void onSpecialEvent(Context context, String eventId, HashMap<String, String> info, Class<?> collector) {
        onEvent(context, eventId, info);
    }
}
