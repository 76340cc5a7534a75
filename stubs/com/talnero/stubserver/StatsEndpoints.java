/*
 * Stand-in for the stats server (KeepUploadManager's upload): POST /beyla/upload takes a JSON batch
 * {beyla_id, app_id, sdk_ver, events: [{name, time, params}]}, records each event with its batch's
 * ids and answers {"code":200,"count":n}. Tests and the example read the records with received().
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsEndpoints implements HttpHandler {
    public static final String PATH = "/beyla/upload";

    private static final List<JSONObject> sReceived = new ArrayList<>();

    /** The events recorded so far, in arrival order. */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(sReceived);
    }

    public static synchronized void clear() {
        sReceived.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        List<JSONObject> events = new ArrayList<>();
        try {
            JSONObject batch = new JSONObject(StubServer.readBody(exchange));
            JSONArray array = batch.getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                event.put("beyla_id", batch.optString("beyla_id"));
                event.put("app_id", batch.optString("app_id"));
                event.put("sdk_ver", batch.optString("sdk_ver"));
                events.add(event);
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (StatsEndpoints.class) {
            sReceived.addAll(events);
        }
        StubServer.sendJson(exchange, "{\"code\":200,\"count\":" + events.size() + "}");
    }
}
