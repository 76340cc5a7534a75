/*
 * Keeps stats events in one process-wide list in arrival order until they are removed. onEvent
 * turns the parameter map into pairs, getEvents hands out a copy of the oldest events,
 * removeEvents drops the given ones, and toJson shapes one event as a name plus a params object.
 * Every read or write of the list is synchronized on the single instance.
 */
package com.talnero.analytics.collector;

import android.content.Context;
import android.util.Pair;

import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.appertizers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events Stats hands it until KeepUploadManager has uploaded them.
 */
public class BeylaCollector {
    private static final String TAG = "Stats.BeylaCollector";

    private static String sUnitSdkVerName = "";
    private static BeylaCollector sInstance;

    private final List<EventEntity> mEvents = new ArrayList<>();

    public static void setUnitSdkVerName(String sdkVerName) {
        sUnitSdkVerName = sdkVerName;
    }

    public static String getUnitSdkVerName() {
        return sUnitSdkVerName;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized BeylaCollector getInstance() {
        if (sInstance == null) {
            sInstance = new BeylaCollector();
        }
        return sInstance;
    }

    public synchronized void onEvent(Context context, String eventId, HashMap<String, String> info) {
        List<Pair<String, String>> params = new ArrayList<>();
        // A null map gives an event with no parameters. Pair order follows the HashMap's iteration
        // order, not the order in which the keys were added.
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                params.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
        }
        mEvents.add(new EventEntity(eventId, params));
        Logger.d(TAG, "#onEvent " + eventId + " " + info + ", kept = " + mEvents.size());
    }

    /**
     * The oldest kept events, at most maxCount of them.
     */
    public synchronized List<EventEntity> getEvents(int maxCount) {
        // A negative maxCount is clamped to 0 and gives an empty list. With 5 events kept,
        // getEvents(1000) returns all 5. The sub-list is copied so the caller never holds a view
        // that later adds or removes would break.
        return new ArrayList<>(mEvents.subList(0, Math.min(Math.max(maxCount, 0), mEvents.size())));
    }

    /**
     * Drops events once the stats server has taken them.
     */
    public synchronized void removeEvents(List<EventEntity> uploaded) {
        // EventEntity has no equals override, so only the very objects passed in are removed; an
        // event with the same name and parameters that was added later stays.
        mEvents.removeAll(uploaded);
    }

    public static JSONObject toJson(EventEntity event) throws JSONException {
        JSONObject params = new JSONObject();
        // A key that appears twice keeps its last value, and a pair whose value is null leaves no
        // key in the JSON.
        for (Pair<String, String> pair : event.getParams()) {
            params.put(pair.first, pair.second);
        }
        JSONObject object = new JSONObject();
        object.put("name", event.getName());
        object.put("params", params);
        return object;
    }
}
