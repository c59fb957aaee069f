/* Part of the API stand-in (see ApiServer): the app admin pages' endpoints (com.cybetec.weapi). */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every call is about the app in X-App-Id, asked by a signed-in admin of it (its owner in "apps",
 * or a profile of type 1 or 2 there). State, per app id (row id = app id unless said):
 * app_colors (the nine colours), app_configs (settings flags), extra_apis (keys, google_services
 * text), app_rights (max_and_build, now_and_build, manual_*, max_group), app_publish (apk_token,
 * apk_is_public); app_groups and app_versions rows carry app_id; themes, client_versions (the
 * builder's versions; a build is required while an app's version was made with an older one) and
 * play_listings (packages Google Play lists) are global.
 */
public final class WeapiEndpoints {
    private static final String[] SETTINGS = {"forced_login", "restricted_content", "category_dialog",
            "suggestion_show", "footer_show", "menus_show", "ad_show"};
    private static final String[] COLORS = {"primary_color", "primary_dark", "accent", "title", "footer_background",
            "footer_filter", "clickable_text", "button_background", "button_text"};
    private static final String[] KEYS = {"firebase_api_key", "youtube_api_key", "google_auth_key", "google_maps_api_key"};
    /** StaAppVersion codes. */
    private static final int BUILD_REQUIRED = -1, PENDING = 0, PUBLISHED = 1, BUILDING = 2, PENDING_FOR_BUILD = 5;

    public static void register(ApiServer server) {
        Db db = server.db;

        // App info
        server.on("/api/getApp", call -> app(db, call));
        server.on("/api/setAppName", call -> {
            JsonObject app = app(db, call);
            String name = call.param("name") == null ? "" : call.param("name").trim();
            if (name.length() < 5 || name.length() > 30) throw new Call.Refused(400, "invalid_name");
            app.addProperty("name", name);
            app.addProperty("slogan", call.param("slogan") == null ? null : call.param("slogan").trim());
            JsonObject user = call.user();
            if (call.file("image") != null) app.addProperty("icon", CoreEndpoints.saveImage(db, call.file("image"), user));
            if (call.file("cover") != null) app.addProperty("cover", CoreEndpoints.saveImage(db, call.file("cover"), user));
            return CoreEndpoints.reply(true, "saved", app);
        });

        // Colours
        server.on("/api/getAppThemes", call -> {
            app(db, call);
            return Db.array(db.all("themes"));
        });
        server.on("/api/getAppColor", call -> {
            JsonObject app = app(db, call);
            JsonObject colors = db.get("app_colors", id(app));
            if (colors == null) {
                List<JsonObject> themes = db.all("themes");
                colors = themes.isEmpty() ? new JsonObject() : themes.get(0);
            }
            JsonObject reply = colors.deepCopy();
            reply.remove("id");
            return reply;
        });
        server.on("/api/setAppColor", call -> {
            JsonObject app = app(db, call);
            JsonObject sent = object(call.param("app_color"));
            JsonObject colors = new JsonObject();
            colors.addProperty("id", id(app));
            for (String key : COLORS) {
                String value = sent.has(key) && !sent.get(key).isJsonNull() ? sent.get(key).getAsString() : "";
                if (!value.matches("#[0-9A-Fa-f]{6}")) throw new Call.Refused(400, "invalid_color");
                colors.addProperty(key, value.toUpperCase());
            }
            db.insert("app_colors", colors);
            return CoreEndpoints.reply(true, "saved", null);
        });

        // Groups
        server.on("/api/getAppGroups", call -> {
            JsonObject app = app(db, call);
            JsonArray groups = new JsonArray();
            for (JsonObject row : db.where("app_groups", "app_id", id(app))) {
                JsonObject group = row.deepCopy();
                group.addProperty("user_count", userCount(db, app, row));
                groups.add(group);
            }
            return groups;
        });
        server.on("/api/newAppGroup", call -> {
            JsonObject app = app(db, call);
            String name = call.param("name") == null ? "" : call.param("name").trim();
            if (name.isEmpty()) throw new Call.Refused(400, "empty_name");
            List<JsonObject> groups = db.where("app_groups", "app_id", id(app));
            if (groups.size() >= number(rights(db, app), "max_group")) {
                return CoreEndpoints.reply(false, "no_group_right", null);
            }
            JsonObject group = new JsonObject();
            group.addProperty("app_id", id(app));
            group.addProperty("name", name);
            group.addProperty("moderation", false);
            group.addProperty("is_default", groups.isEmpty());
            return CoreEndpoints.reply(true, "created", db.insert("app_groups", group));
        });
        server.on("/api/setDefaultAppGroup", call -> {
            JsonObject app = app(db, call);
            JsonObject chosen = group(db, app, call.paramLong("id"));
            for (JsonObject group : db.where("app_groups", "app_id", id(app))) {
                group.addProperty("is_default", group == chosen);
            }
            return CoreEndpoints.reply(true, "saved", chosen);
        });
        server.on("/api/setAppGroup", call -> {
            JsonObject app = app(db, call);
            JsonObject sent = object(call.param("text"));
            JsonObject group = group(db, app, sent.has("id") && !sent.get("id").isJsonNull() ? sent.get("id").getAsLong() : null);
            String name = sent.has("name") && !sent.get("name").isJsonNull() ? sent.get("name").getAsString().trim() : "";
            if (name.isEmpty()) throw new Call.Refused(400, "empty_name");
            group.addProperty("name", name);
            group.addProperty("moderation", sent.has("moderation") && sent.get("moderation").getAsBoolean());
            return CoreEndpoints.reply(true, "saved", group);
        });

        // Settings and publish switches
        server.on("/api/getAppConfig", call -> {
            JsonObject config = row(db, "app_configs", app(db, call));
            JsonObject reply = new JsonObject();
            for (String key : SETTINGS) reply.addProperty(key, config.has(key) && config.get(key).getAsBoolean());
            return reply;
        });
        server.on("/api/editAppConfig", call -> editAppConfig(db, call));

        // Extra APIs
        server.on("/api/getAppExtraApi", call -> {
            JsonObject keys = row(db, "extra_apis", app(db, call));
            JsonObject reply = new JsonObject();
            for (String key : KEYS) reply.add(key, keys.has(key) ? keys.get(key) : null);
            reply.addProperty("exists_google_services", keys.has("google_services") && !keys.get("google_services").isJsonNull());
            return reply;
        });
        server.on("/api/setAppExtraApi", call -> {
            JsonObject app = app(db, call);
            JsonObject keys = row(db, "extra_apis", app);
            byte[] file = call.file("file");
            if (file != null) {
                String json = new String(file, StandardCharsets.UTF_8);
                if (!forPackage(json, app.get("android_package").getAsString())) {
                    throw new Call.Refused(400, "invalid_google_services");
                }
                keys.addProperty("google_services", json);
            }
            for (String key : KEYS) {
                String value = call.param(key) == null ? "" : call.param(key).trim();
                keys.addProperty(key, value.isEmpty() ? null : value);
            }
            return CoreEndpoints.reply(true, "saved", null);
        });

        // Build
        server.on("/api/versionControl", call -> versionControl(server, app(db, call)));
        server.on("/api/newAppVersion", call -> {
            JsonObject app = app(db, call);
            JsonObject rights = rights(db, app);
            JsonObject last = lastVersion(db, app);
            if (number(rights, "max_and_build") - number(rights, "now_and_build") <= 0) {
                return CoreEndpoints.reply(false, "no_build_right", null);
            }
            if (last != null && building(last)) return CoreEndpoints.reply(false, "build_in_progress", null);
            int code = last == null ? 1 : last.get("code").getAsInt() + 1;
            JsonObject version = new JsonObject();
            version.addProperty("app_id", id(app));
            version.addProperty("version_id", lastClientVersion(db));
            version.addProperty("code", code);
            version.addProperty("name", "1." + code);
            version.addProperty("statu", PENDING);
            version.addProperty("in_store", false);
            version.addProperty("file_name", app.get("slug").getAsString() + "-" + code + ".apk");
            db.insert("app_versions", version);
            rights.addProperty("now_and_build", number(rights, "now_and_build") + 1);
            return CoreEndpoints.reply(true, "queued", version);
        });

        // The built APK, by the link versionControl gives (its token, or any request while public)
        server.on("/apk/*", call -> {
            String fileName = call.path.substring("/apk/".length());
            List<JsonObject> versions = db.where("app_versions", "file_name", fileName);
            if (versions.isEmpty() || versions.get(0).get("statu").getAsInt() != PUBLISHED) throw new Call.Refused(404, "no_apk");
            JsonObject version = versions.get(0);
            JsonObject app = db.get("apps", version.get("app_id").getAsLong());
            JsonObject publish = publish(db, app);
            boolean open = publish.get("apk_is_public").getAsBoolean()
                    || publish.get("apk_token").getAsString().equals(call.param("token"));
            if (!open) throw new Call.Refused(403, "apk_not_public");
            return apk(app, version);
        });

        // Stand-in for a Google Play listing page: found (HTML) only for the listed packages
        server.on("/store/apps/details", call -> {
            // Only packages seeded in play_listings are found here, and the page body is just the
            // package id; Google Play serves a full details page for any app it publishes.
            if (db.where("play_listings", "package_name", call.param("id")).isEmpty()) {
                throw new Call.Refused(404, "<html><body>Not Found</body></html>");
            }
            return "<html><body>" + call.param("id") + "</body></html>";
        });
    }

    /** The app of the call, when the signed-in user is an admin of it. */
    static JsonObject app(Db db, Call call) {
        JsonObject user = call.user();
        JsonObject app = db.get("apps", call.appId());
        if (app == null) throw new Call.Refused(404, "no_app");
        if (!isAdmin(db, user, app)) throw new Call.Refused(403, "not_admin");
        return app;
    }

    /** The app's owner, or a user with a profile of type 1 or 2 in it. */
    static boolean isAdmin(Db db, JsonObject user, JsonObject app) {
        boolean admin = isOwner(user, app);
        for (JsonObject profil : db.where("profils", "user_id", user.get("id").getAsLong())) {
            int type = profil.get("type").getAsInt();
            admin |= profil.get("app_id").getAsLong() == id(app) && (type == 1 || type == 2);
        }
        return admin;
    }

    private static boolean isOwner(JsonObject user, JsonObject app) {
        return app.has("user_id") && app.get("user_id").getAsLong() == user.get("id").getAsLong();
    }

    private static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    private static int number(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
    }

    private static JsonObject object(String json) {
        try {
            JsonElement element = json == null ? null : JsonParser.parseString(json);
            if (element != null && element.isJsonObject()) return element.getAsJsonObject();
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Call.Refused(400, "invalid_json");
    }

    /** The app's row of a per-app table, made empty on first use. */
    private static JsonObject row(Db db, String table, JsonObject app) {
        JsonObject row = db.get(table, id(app));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", id(app));
            db.insert(table, row);
        }
        return row;
    }

    private static JsonObject rights(Db db, JsonObject app) {
        return row(db, "app_rights", app);
    }

    private static JsonObject publish(Db db, JsonObject app) {
        JsonObject publish = row(db, "app_publish", app);
        if (!publish.has("apk_token")) publish.addProperty("apk_token", UUID.randomUUID().toString());
        if (!publish.has("apk_is_public")) publish.addProperty("apk_is_public", false);
        return publish;
    }

    private static JsonObject group(Db db, JsonObject app, Long id) {
        JsonObject group = db.get("app_groups", id);
        if (group == null || group.get("app_id").getAsLong() != id(app)) throw new Call.Refused(404, "no_group");
        return group;
    }

    /** Profiles of the app in this group; those in no group belong to the default group. */
    private static int userCount(Db db, JsonObject app, JsonObject group) {
        int count = 0;
        for (JsonObject profil : db.where("profils", "app_id", id(app))) {
            boolean grouped = profil.has("group_id") && !profil.get("group_id").isJsonNull();
            if (grouped ? profil.get("group_id").getAsLong() == id(group) : group.get("is_default").getAsBoolean()) count++;
        }
        return count;
    }

    private static JsonObject editAppConfig(Db db, Call call) {
        JsonObject app = app(db, call);
        for (String key : SETTINGS) {
            if (call.has(key)) {
                if (key.equals("restricted_content") && !isOwner(call.user(), app)) throw new Call.Refused(403, "not_main_admin");
                row(db, "app_configs", app).addProperty(key, call.paramInt(key, 0) == 1);
                return CoreEndpoints.reply(true, "saved", null);
            }
        }
        if (call.has("refresh_file_token")) {
            publish(db, app).addProperty("apk_token", UUID.randomUUID().toString());
        } else if (call.has("apk_file_is_public")) {
            publish(db, app).addProperty("apk_is_public", call.paramInt("apk_file_is_public", 0) == 1);
        } else if (call.has("set_version_in_play_store")) {
            JsonObject last = lastVersion(db, app);
            if (last == null) throw new Call.Refused(404, "no_version");
            last.addProperty("in_store", call.paramInt("set_version_in_play_store", 0) == 1);
        } else if (call.has("set_in_play_store")) {
            app.addProperty("in_play_store", true);
        } else {
            throw new Call.Refused(400, "unknown_key");
        }
        return CoreEndpoints.reply(true, "saved", null);
    }

    private static JsonObject lastVersion(Db db, JsonObject app) {
        List<JsonObject> versions = db.where("app_versions", "app_id", id(app));
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    private static long lastClientVersion(Db db) {
        return db.table("client_versions").isEmpty() ? 0 : db.table("client_versions").lastKey();
    }

    private static boolean building(JsonObject version) {
        int statu = version.get("statu").getAsInt();
        return statu == PENDING || statu == BUILDING || statu == PENDING_FOR_BUILD;
    }

    /** AppControl: the newest version, the builder's newest version, rights, estimate, APK links. */
    private static JsonObject versionControl(ApiServer server, JsonObject app) {
        Db db = server.db;
        JsonObject last = lastVersion(db, app);
        JsonObject version = new JsonObject();
        if (last == null) {
            version.addProperty("version_id", 0);
            version.addProperty("statu", BUILD_REQUIRED);
            version.addProperty("code", 0);
            version.addProperty("name", "");
            version.addProperty("in_store", false);
        } else {
            for (String key : new String[]{"version_id", "statu", "code", "name", "in_store"}) version.add(key, last.get(key));
        }
        JsonObject control = new JsonObject();
        control.add("app_version", version);
        control.addProperty("last_version_id", lastClientVersion(db));
        JsonObject rights = rights(db, app).deepCopy();
        rights.remove("id");
        control.add("app_right", rights);
        int builds = 0;
        long minutes = 0;
        JsonObject published = null;
        for (JsonObject row : db.where("app_versions", "app_id", id(app))) {
            if (row.has("build_minutes")) {
                builds++;
                minutes += row.get("build_minutes").getAsLong();
            }
            if (row.get("statu").getAsInt() == PUBLISHED) published = row;
        }
        control.addProperty("avarage_total_time", builds == 0 ? -1 : minutes / builds);
        control.addProperty("get_a_new_version", last == null || !building(last));
        control.add("we_store_app_info", published == null ? null : weStoreAppInfo(server, app, published));
        control.add("package_name", app.get("android_package"));
        JsonObject store = new JsonObject();
        store.addProperty("in_play_store", app.has("in_play_store") && app.get("in_play_store").getAsBoolean());
        control.add("app_store", store);
        return control;
    }

    private static JsonObject weStoreAppInfo(ApiServer server, JsonObject app, JsonObject version) {
        JsonObject publish = publish(server.db, app);
        String apk = server.url() + "/apk/" + version.get("file_name").getAsString();
        JsonObject info = new JsonObject();
        info.add("file_name", version.get("file_name"));
        info.add("app_name", app.get("name"));
        info.addProperty("url", apk + "?token=" + publish.get("apk_token").getAsString());
        info.add("code", version.get("code"));
        info.add("name", version.get("name"));
        info.addProperty("apk_file_url", apk);
        info.addProperty("store_url", server.url() + "/we-store/" + app.get("slug").getAsString());
        info.addProperty("app_url", server.url() + "/app/" + app.get("slug").getAsString());
        info.add("apk_is_public", publish.get("apk_is_public"));
        return info;
    }

    /** Whether a google-services.json has a client for this Android package. */
    private static boolean forPackage(String json, String androidPackage) {
        try {
            JsonObject file = JsonParser.parseString(json).getAsJsonObject();
            for (JsonElement client : file.getAsJsonArray("client")) {
                JsonElement name = client.getAsJsonObject().getAsJsonObject("client_info")
                        .getAsJsonObject("android_client_info").get("package_name");
                if (name != null && name.getAsString().equals(androidPackage)) return true;
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /** The APK file of a built version (a zip naming the app and version). */
    private static byte[] apk(JsonObject app, JsonObject version) throws IOException {
        // The bytes form a zip holding a single text entry naming the package and version, with no
        // manifest or compiled code, so unlike an APK built for Android this file cannot be
        // installed on a device.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/app.txt"));
            zip.write((app.get("android_package").getAsString() + " " + version.get("name").getAsString() + " ("
                    + version.get("code").getAsString() + ")").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
