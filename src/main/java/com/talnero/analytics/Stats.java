package com.talnero.analytics;

import android.content.Context;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.ccf.CloudConfigSpare;

import java.util.HashMap;
import java.util.Random;

/**
 * The SDK's stats entry: each event goes to the collector, which keeps it until KeepUploadManager
 * uploads it to the stats server.
 */
public class Stats {
    private static final Random sRandom = new Random();

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> info) {
        BeylaCollector.getInstance().onEvent(context, eventId, info);
    }

    /**
     * A sampled event: kept for "random_rate" percent of the calls (upload_event_config; all of
     * them when the cloud config holds no rate).
     */
    public static void onRandomEvent(Context context, String eventId, HashMap<String, String> info) {
        if (isSampled("random_rate"))
            onEvent(context, eventId, info);
    }

    /**
     * As onRandomEvent, with its own rate "high_random_rate".
     */
    public static void onHighRandomEvent(Context context, String eventId, HashMap<String, String> info) {
        if (isSampled("high_random_rate"))
            onEvent(context, eventId, info);
    }

    /**
     * An event meant for one collector only: it is kept when the class names the collector (or is
     * null).
     */
    public static void onSpecialEvent(Context context, String eventId, HashMap<String, String> info, Class<?> collector) {
        if (collector == null || collector.isInstance(BeylaCollector.getInstance()))
            onEvent(context, eventId, info);
    }

    private static boolean isSampled(String rateKey) {
        int rate = CloudConfigSpare.getInstance().getIntConfig(rateKey, 100);
        return sRandom.nextInt(100) < rate;
    }
}
