/*
 * Stand-in for the SDK's outside servers (func-ball items, login, update, ad config, stats upload),
 * which can't be had here: one small JDK HTTP server on localhost at a free port, started in-process
 * by the example runner and by the tests. Each endpoint answers from the request and its stored data.
 */
package com.talnero.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {
    private static StubServer sInstance;

    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // each module registers its endpoints here
        server.createContext(StatsEndpoints.PATH, new StatsEndpoints());
        server.createContext(LoginEndpoints.PATH, new LoginEndpoints());
        server.createContext(UpdateEndpoints.PATH, new UpdateEndpoints());
        server.createContext(FuncBallEndpoints.PATH, new FuncBallEndpoints());
        server.createContext(AdConfigEndpoints.PATH, new AdConfigEndpoints());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null)
            sInstance = new StubServer();
        return sInstance;
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:34567 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null)
                throw new IOException("missing stub data " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
