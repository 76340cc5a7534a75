/*
 * Stand-in for the in-app update server, which can't be had here.
 * POST JSON {pkgName, versionCode, versionName} to <base>/game/update/check: when update.json holds a
 * higher versionCode for pkgName, replies {"code":200,"data":{versionCode, versionName, gameName,
 * forceUpdate, apkSize, downloadUrl}} (apkSize is the size of the stored APK file), else
 * {"code":200,"data":{}}.
 * GET <base>/game/update/apk/<name>.apk serves the bytes of the APK file stored beside this class,
 * in 1 KB pieces 100 ms apart like a slow link, so a client sees its progress and can cancel midway.
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateEndpoints implements HttpHandler {
    public static final String PATH = "/game/update/";
    static final String APK = "apk/";
    static final int PIECE = 1024;
    static final long PIECE_DELAY_MS = 100;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(PATH.length());
        if ("check".equals(action))
            check(exchange);
        else if (action.startsWith(APK) && action.endsWith(".apk") && action.indexOf('/', APK.length()) < 0)
            download(exchange, action.substring(APK.length()));
        else
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
    }

    private void check(HttpExchange exchange) throws IOException {
        JSONObject data = new JSONObject();
        try {
            JSONObject req = new JSONObject(StubServer.readBody(exchange));
            JSONObject stored = new JSONObject(StubServer.resource("/com/talnero/stubserver/update.json"))
                    .optJSONObject(req.optString("pkgName"));
            if (stored != null && stored.getLong("versionCode") > req.optLong("versionCode")) {
                String apk = stored.getString("apk");
                data.put("versionCode", stored.getLong("versionCode"));
                data.put("versionName", stored.getString("versionName"));
                data.put("gameName", stored.getString("gameName"));
                data.put("forceUpdate", stored.getBoolean("forceUpdate"));
                data.put("apkSize", apkBytes(apk).length);
                data.put("downloadUrl", "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + PATH + APK + apk);
            }
            StubServer.sendJson(exchange, new JSONObject().put("code", 200).put("data", data).toString());
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = apkBytes(name);
        if (bytes == null) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = 0; off < bytes.length; off += PIECE) {
                out.write(bytes, off, Math.min(PIECE, bytes.length - off));
                out.flush();
                Thread.sleep(PIECE_DELAY_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (cancelled download)
        }
    }

    static byte[] apkBytes(String name) throws IOException {
        try (InputStream in = UpdateEndpoints.class.getResourceAsStream("/com/talnero/stubserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
