/*
 * Stand-in for the Unity Ads SDK (not the real SDK; ad services are not rebuilt): metadata such as
 * consent; commit() hands the values set to the SDK.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData {
    static final Map<String, Object> committed = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        if (key == null || value == null)
            return false;
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }
}
