/* Part of the API stand-in (see ApiServer): its in-memory state, seeded from stub-server/seed-*.json. */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Db {

    /** One seed file per area under stubs/resources/stub-server; each maps table names to rows. */
    static final String[] SEEDS = {"core", "client", "weapi", "tabs", "cybetec", "store"};

    private final Map<String, TreeMap<Long, JsonObject>> tables = new HashMap<>();
    private long lastId = 1000;

    static Db seeded() {
        Db db = new Db();
        for (String seed : SEEDS) {
            InputStream in = Db.class.getResourceAsStream("/stub-server/seed-" + seed + ".json");
            if (in == null) continue;
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    db.insert(table.getKey(), row.getAsJsonObject());
                }
            }
        }
        return db;
    }

    /** The rows of a table by id, in id order (created empty on first use). */
    public TreeMap<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new TreeMap<>());
    }

    public List<JsonObject> all(String name) {
        return new ArrayList<>(table(name).values());
    }

    public JsonObject get(String name, Long id) {
        return id == null ? null : table(name).get(id);
    }

    /** Stores the row; one without an "id" gets a new one. Returns the row. */
    public JsonObject insert(String name, JsonObject row) {
        if (!row.has("id") || row.get("id").isJsonNull()) row.addProperty("id", newId());
        long id = row.get("id").getAsLong();
        lastId = Math.max(lastId, id);
        table(name).put(id, row);
        return row;
    }

    public JsonObject delete(String name, Long id) {
        return table(name).remove(id);
    }

    public long newId() {
        return ++lastId;
    }

    /** Rows whose field equals the value (compared as JSON text, so 5 matches "5"). */
    public List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(name).values()) {
            if (row.has(field) && !row.get(field).isJsonNull()
                    && row.get(field).getAsString().equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }
}
