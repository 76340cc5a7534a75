/*
 * Stand-in for the func-ball config server (the float ball's menu items), which can't be had here.
 * POST JSON {appId, pkgName, versionCode, sdkVersionCode, lang, ...} to <base>/game/funcball/sdkGameFuncBall:
 * replies {"code":200,"data":[items]} with the items funcball_items.json stores for that appId, or
 * {"code":404,"msg":...} for an appId it holds none for. "${base}" in stored items becomes this
 * server's address as the client reached it.
 * GET <base>/game/funcball/apk/<name> serves the bytes of a promoted game's APK file stored beside
 * this class.
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FuncBallEndpoints implements HttpHandler {
    public static final String PATH = "/game/funcball/";
    static final String ITEMS = "sdkGameFuncBall";
    static final String APK = "apk/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        if (ITEMS.equals(action) && "POST".equals(exchange.getRequestMethod())) {
            items(exchange);
        } else if (action.startsWith(APK) && "GET".equals(exchange.getRequestMethod())) {
            apk(exchange, action.substring(APK.length()));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void items(HttpExchange exchange) throws IOException {
        String appId;
        try {
            appId = new JSONObject(StubServer.readBody(exchange)).optString("appId");
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONObject reply = new JSONObject();
        try {
            JSONObject stored = new JSONObject(StubServer.resource("/com/talnero/stubserver/funcball_items.json"));
            JSONArray items = stored.optJSONArray(appId);
            if (items == null) {
                reply.put("code", 404);
                reply.put("msg", "no items for appId '" + appId + "'");
            } else {
                reply.put("code", 200);
                reply.put("data", new JSONArray(items.toString().replace("${base}", base)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        StubServer.sendJson(exchange, reply.toString());
    }

    private void apk(HttpExchange exchange, String name) throws IOException {
        if (name.contains("/") || name.contains("..")) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try (InputStream in = FuncBallEndpoints.class.getResourceAsStream(name)) {
            if (in == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            StubServer.send(exchange, 200, "application/vnd.android.package-archive", in.readAllBytes());
        }
    }
}
