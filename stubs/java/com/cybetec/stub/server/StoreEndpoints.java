/* Part of the API stand-in (see ApiServer): the app store's endpoint, /store/getApps (StoreUrl.getApps). */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class StoreEndpoints {
    public static void register(ApiServer server) {
        server.on("/store/getApps", call -> getApps(server));
    }

    /**
     * Every app of the store_apps table, in id order, as StoreApp reads it: its icon and cover
     * image ids become URLs of this server's images (the path ImageUrl writes).
     */
    static JsonArray getApps(ApiServer server) {
        JsonArray apps = new JsonArray();
        for (JsonObject row : server.db.all("store_apps")) {
            JsonObject app = row.deepCopy();
            app.remove("icon_id");
            app.remove("cover_id");
            app.addProperty("icon", imageUrl(server, row, "icon_id", "middle"));
            app.addProperty("cover", imageUrl(server, row, "cover_id", "large"));
            apps.add(app);
        }
        return apps;
    }

    private static String imageUrl(ApiServer server, JsonObject row, String field, String size) {
        if (!row.has(field) || row.get(field).isJsonNull()) return null;
        return server.url() + "/image/" + size + "/" + row.get(field).getAsLong();
    }
}
