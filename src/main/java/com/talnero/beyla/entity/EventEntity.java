package com.talnero.beyla.entity;

import android.util.Pair;

import java.util.List;

/**
 * One stats event: its name and its parameters in the order they were added.
 */
public class EventEntity {
    private final String mName;
    private final List<Pair<String, String>> mParams;

    public EventEntity(String name, List<Pair<String, String>> params) {
        mName = name;
        // The list is kept as passed, so changes the caller makes later show through.
        mParams = params;
    }

    public String getName() {
        return mName;
    }

    public List<Pair<String, String>> getParams() {
        return mParams;
    }
}
