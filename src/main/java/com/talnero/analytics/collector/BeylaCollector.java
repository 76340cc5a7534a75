package com.talnero.analytics.collector;

import android.content.Context;
import android.util.Pair;

import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the events Stats hands it until KeepUploadManager has uploaded them. They are also written
 * to the "beyla_events" settings file, so events not yet uploaded survive a restart.
 */
public class BeylaCollector {
    private static final String TAG = "Stats.BeylaCollector";
    private static final String SHARED_NAME = "beyla_events";
    private static final String KEY_EVENTS = "events";

    private static String sUnitSdkVerName = "";
    private static BeylaCollector sInstance;

    private final List<EventEntity> mEvents = new ArrayList<>();
    private Settings mSettings;

    public static void setUnitSdkVerName(String sdkVerName) {
        sUnitSdkVerName = sdkVerName;
    }

    public static String getUnitSdkVerName() {
        return sUnitSdkVerName;
    }

    public static synchronized BeylaCollector getInstance() {
        if (sInstance == null)
            sInstance = new BeylaCollector();
        return sInstance;
    }

    /**
     * Reads the events kept by an earlier run; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (mSettings != null)
            return;
        mSettings = new Settings(context, SHARED_NAME);
        try {
            JSONArray array = new JSONArray(mSettings.get(KEY_EVENTS, "[]"));
            for (int i = 0; i < array.length(); i++)
                mEvents.add(fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            Logger.w(TAG, "#init kept events unreadable: " + e);
        }
        Logger.d(TAG, "#init kept events = " + mEvents.size());
    }

    public synchronized void onEvent(Context context, String eventId, HashMap<String, String> info) {
        init(context != null ? context : ObjectStore.getContext());
        List<Pair<String, String>> params = new ArrayList<>();
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet())
                params.add(new Pair<>(entry.getKey(), entry.getValue()));
        }
        mEvents.add(new EventEntity(eventId, params));
        save();
        Logger.d(TAG, "#onEvent " + eventId + " " + info + ", kept = " + mEvents.size());
    }

    /**
     * The oldest kept events, at most maxCount of them.
     */
    public synchronized List<EventEntity> getEvents(int maxCount) {
        return new ArrayList<>(mEvents.subList(0, Math.min(Math.max(maxCount, 0), mEvents.size())));
    }

    /**
     * Drops events once the stats server has taken them.
     */
    public synchronized void removeEvents(List<EventEntity> uploaded) {
        mEvents.removeAll(uploaded);
        save();
    }

    public static JSONObject toJson(EventEntity event) throws JSONException {
        JSONObject params = new JSONObject();
        for (Pair<String, String> pair : event.getParams())
            params.put(pair.first, pair.second);
        JSONObject object = new JSONObject();
        object.put("name", event.getName());
        object.put("params", params);
        return object;
    }

    private static EventEntity fromJson(JSONObject object) throws JSONException {
        List<Pair<String, String>> params = new ArrayList<>();
        JSONObject json = object.getJSONObject("params");
        JSONArray names = json.names();
        for (int i = 0; names != null && i < names.length(); i++)
            params.add(new Pair<>(names.getString(i), json.getString(names.getString(i))));
        return new EventEntity(object.getString("name"), params);
    }

    private void save() {
        if (mSettings == null)
            return;
        JSONArray array = new JSONArray();
        try {
            for (EventEntity event : mEvents)
                array.put(toJson(event));
        } catch (JSONException e) {
            Logger.w(TAG, "#save " + e);
        }
        mSettings.set(KEY_EVENTS, array.toString());
    }
}
