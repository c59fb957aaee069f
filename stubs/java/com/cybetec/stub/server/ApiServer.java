/*
 * Stand-in for the app's backend API (not the real server): a small working replacement on the
 * JDK's own HTTP server, holding its state in memory (Db). Every request is routed by its path
 * as the app writes it ("/api/getExploreApps", "/store/getApps"); the host is whatever the
 * setting cybetec.api points the app at. Each area's endpoints live in an *Endpoints class.
 *
 * Run (README: "API stand-in"), from the repo root:
 *   mvn -q compile && java -cp "target/classes:$(mvn -q dependency:build-classpath -Dmdep.includeArtifactIds=gson -Dmdep.outputFile=/dev/stdout)" com.cybetec.stub.server.ApiServer 8080
 */
package com.cybetec.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** One endpoint: computes its reply from the call and the state. */
    public interface Endpoint {
        /** A JsonElement, a String of JSON, a byte[] image, or any object Gson writes. */
        Object handle(Call call) throws Exception;
    }

    /** The same date pattern every client model uses. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").serializeNulls().create();

    public final Db db;
    private final HttpServer http;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private ApiServer(HttpServer http, Db db) {
        this.http = http;
        this.db = db;
    }

    /** Starts on 127.0.0.1 (port 0: a free one) with the seed data loaded. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer server = new ApiServer(http, Db.seeded());
        for (Class<?> area : Endpoints.AREAS) {
            try {
                area.getMethod("register", ApiServer.class).invoke(null, server);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area.getName(), e);
            }
        }
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on " + server.url() + " (run the app with -Dcybetec.api=" + server.url() + ")");
    }

    /**
     * Registers an endpoint under its path as the app writes it, e.g. "/api/getApp"; a path ending
     * in "/*" takes every path under it (e.g. "/image/*"; the endpoint reads call.path).
     */
    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private Endpoint route(String path) {
        Endpoint endpoint = routes.get(path);
        for (int slash = path.lastIndexOf('/'); endpoint == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
            endpoint = routes.get(path.substring(0, slash) + "/*");
        }
        return endpoint;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        byte[] raw = null;
        try {
            Call call = Call.read(exchange, db);
            Endpoint endpoint = route(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                status = 404;
                body = "{\"success\":false,\"message\":\"no_endpoint\"}";
            } else {
                Object reply;
                synchronized (db) {
                    reply = endpoint.handle(call);
                }
                raw = reply instanceof byte[] ? (byte[]) reply : null;
                body = reply instanceof String ? (String) reply
                        : reply instanceof JsonElement ? reply.toString() : GSON.toJson(reply);
            }
        } catch (Call.Refused refused) {
            status = refused.status;
            // a message that is an HTML page (an error page of a web site) goes as it is
            body = refused.getMessage().startsWith("<") ? refused.getMessage()
                    : "{\"success\":false,\"message\":\"" + refused.getMessage() + "\"}";
        } catch (Exception e) {
            status = 500;
            body = "{\"success\":false,\"message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", raw != null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
