/*
 * Stand-in for the ad config server (the ad mediation config service), which can't be had here:
 * POST <base>/omc with the body the SDK's CloudConfigFetcher sends, its request JSON packed as
 * Base64 (the "param" value, alone or as param=<value>). The reply is the game_ad config stored
 * for the request's app_id in ad_config.json with "ret_code":10000, or {"ret_code":10001} for an
 * app with no config. Tests and the example read the requests with received().
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AdConfigEndpoints implements HttpHandler {
    public static final String PATH = "/omc";
    static final int OK = 10000;
    static final int UNKNOWN_APP = 10001;

    private static final List<JSONObject> sReceived = new ArrayList<>();

    /** The decoded requests so far, in arrival order. */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(sReceived);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        JSONObject reply;
        try {
            String param = StubServer.readBody(exchange).trim();
            if (param.startsWith("param="))
                param = URLDecoder.decode(param.substring("param=".length()), "UTF-8");
            JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8));
            synchronized (AdConfigEndpoints.class) {
                sReceived.add(request);
            }
            JSONObject configs = new JSONObject(StubServer.resource("/com/talnero/stubserver/ad_config.json"));
            JSONObject config = configs.optJSONObject(request.optString("app_id"));
            if (config == null) {
                reply = new JSONObject().put("ret_code", UNKNOWN_APP).put("msg", "no config for app " + request.optString("app_id"));
            } else {
                reply = config.put("ret_code", OK);
            }
        } catch (JSONException | IllegalArgumentException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.sendJson(exchange, reply.toString());
    }
}
