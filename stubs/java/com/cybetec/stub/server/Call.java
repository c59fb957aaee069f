/* Part of the API stand-in (see ApiServer): one request, its parameters, files and who asks. */
package com.cybetec.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Call {

    /** Headers that com.cybetec.client.Cook puts on every request: who asks. */
    public static final String USER_ID = "X-User-Id";
    public static final String USER_TOKEN = "X-User-Token";
    public static final String PROFIL_ID = "X-Profil-Id";
    public static final String APP_ID = "X-App-Id";

    /** Thrown by an endpoint to answer with an HTTP error and {"success":false,"message":...}. */
    public static final class Refused extends RuntimeException {
        final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public final String path;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private final Db db;

    private Call(String path, Db db) {
        this.path = path;
        this.db = db;
    }

    static Call read(HttpExchange exchange, Db db) throws IOException {
        Call call = new Call(exchange.getRequestURI().getPath(), db);
        for (String name : new String[]{USER_ID, USER_TOKEN, PROFIL_ID, APP_ID}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null && !value.isEmpty()) call.headers.put(name, value);
        }
        call.form(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            call.multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            call.form(new String(body, StandardCharsets.UTF_8));
        }
        return call;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void form(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(name, value);
        }
    }

    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter, or null when the request has none of that name. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter as a number; null when absent, empty or "null". */
    public Long paramLong(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() || value.equals("null") ? null : Long.valueOf(value.trim());
    }

    public int paramInt(String name, int fallback) {
        Long value = paramLong(name);
        return value == null ? fallback : value.intValue();
    }

    /** Uploaded file bytes of a multipart part, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    private Long headerLong(String name) {
        String value = headers.get(name);
        return value == null || value.equals("null") ? null : Long.valueOf(value);
    }

    /** The signed-in user (users table) whose id and token came with the call, or null. */
    public JsonObject userOrNull() {
        Long id = headerLong(USER_ID);
        JsonObject user = id == null ? null : db.get("users", id);
        if (user == null || !user.has("token") || !user.get("token").getAsString().equals(headers.get(USER_TOKEN))) {
            return null;
        }
        return user;
    }

    /** The signed-in user; refuses with 401 invalid_login when the call carries none. */
    public JsonObject user() {
        JsonObject user = userOrNull();
        if (user == null) throw new Refused(401, "invalid_login");
        return user;
    }

    /** The profile the caller acts as (X-Profil-Id), or null. */
    public Long profilId() {
        return headerLong(PROFIL_ID);
    }

    /** The app the call is about (X-App-Id), or null. */
    public Long appId() {
        return headerLong(APP_ID);
    }
}
