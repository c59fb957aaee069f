/* Part of the API stand-in (see ApiServer): the builder app's endpoints (new app, add a post to an app, ad editor, messages). */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tables: "apps" and "profils" (core's seed; newApp adds an app with every App key and its
 * creator's main-admin profile), "posts" (the tabs seed), "app_posts" {post_id, app_id, profil_id}
 * (postAddApp), "ads" {id, user_id, and the keys of com.global.ad.Ad} and "messages" {id, con_id,
 * profil_id, message, read_by (the profiles that have read it)} (seed-cybetec.json). The profiles
 * that wrote in a conversation are its members.
 */
public final class CybetecEndpoints {
    /** ProfilType.MAIN_ADMIN. */
    static final int MAIN_ADMIN = 1;

    public static void register(ApiServer server) {
        final Db db = server.db;

        // NewAppFragment's slug check: success while the slug keeps the rules and no app has it.
        server.on("/api/appSlugControl", call -> {
            call.user();
            boolean free = slugFree(db, call.param("slug"));
            return CoreEndpoints.reply(free, free ? "app_slug_free" : "invalid_app_slug", null);
        });

        // NewAppFragment's package check of a.b.c.
        server.on("/api/androidPackageControl", call -> {
            call.user();
            String name = packageName(call.param("a"), call.param("b"), call.param("c"));
            boolean free = name != null && packageFree(db, name);
            return CoreEndpoints.reply(free, free ? "app_package_free" : "invalid_app_package_name", null);
        });

        // Creates the user's app (with the automatic package a.cybetec.<slug> when oto_package is
        // "true") and the user's main-admin profile in it; {"success","message","app"}.
        server.on("/api/newApp", call -> {
            JsonObject user = call.user();
            String name = call.param("name") == null ? "" : call.param("name").trim();
            if (name.isEmpty()) return CoreEndpoints.reply(false, "invalid_app_name", null);
            if (!slugFree(db, call.param("slug"))) return CoreEndpoints.reply(false, "invalid_app_slug", null);
            String slug = slug(call.param("slug"));
            String androidPackage = "true".equals(call.param("oto_package"))
                    ? autoPackage(call.param("a"), slug)
                    : packageName(call.param("a"), call.param("b"), call.param("c"));
            if (androidPackage == null || !packageFree(db, androidPackage)) {
                return CoreEndpoints.reply(false, "invalid_app_package_name", null);
            }

            JsonObject info = new JsonObject();
            info.addProperty("id_android", androidPackage);
            info.add("v_android", null);
            for (String count : new String[]{"user_count", "post_count", "category_count", "follower_count", "comment_count"}) {
                info.addProperty(count, 0);
            }
            JsonObject app = new JsonObject();
            app.add("user_id", user.get("id"));
            app.addProperty("name", name);
            app.addProperty("slug", slug);
            app.add("slogan", null);
            app.add("icon", null);
            app.add("cover", null);
            app.addProperty("android_package", androidPackage);
            app.addProperty("in_play_store", false);
            app.addProperty("sponsored", false);
            app.addProperty("user_following", false);
            app.add("info", info);
            db.insert("apps", app);

            JsonObject profil = new JsonObject();
            profil.add("user_id", user.get("id"));
            profil.add("app_id", app.get("id"));
            profil.add("name", user.get("name"));
            profil.add("slogan", null);
            profil.add("avatar", null);
            profil.addProperty("type", MAIN_ADMIN);
            db.insert("profils", profil);

            JsonObject reply = CoreEndpoints.reply(true, "app_created", null);
            reply.add("app", ClientEndpoints.app(db, user, app));
            return reply;
        });

        // The apps the user owns or has a profile in, each with the user's profiles there.
        server.on("/api/getUserAppsWithProfiles", call -> {
            JsonObject user = call.user();
            String userId = user.get("id").getAsString();
            JsonArray apps = new JsonArray();
            for (JsonObject row : db.all("apps")) {
                JsonArray profils = new JsonArray();
                for (JsonObject profil : db.where("profils", "app_id", row.get("id").getAsString())) {
                    if (profil.get("user_id").getAsString().equals(userId)) profils.add(profil);
                }
                if (profils.size() > 0 || ClientEndpoints.owns(user, row)) {
                    JsonObject app = ClientEndpoints.app(db, user, row);
                    app.add("profils", profils);
                    apps.add(app);
                }
            }
            return apps;
        });

        // Adds the post to the app under one of the user's profiles in that app.
        server.on("/api/postAddApp", call -> {
            JsonObject user = call.user();
            JsonObject app = db.get("apps", call.paramLong("app_id"));
            if (app == null) throw new Call.Refused(404, "no_app");
            JsonObject profil = db.get("profils", call.paramLong("profil_id"));
            if (profil == null || !profil.get("user_id").getAsString().equals(user.get("id").getAsString())
                    || !profil.get("app_id").getAsString().equals(app.get("id").getAsString())) {
                throw new Call.Refused(403, "invalid_profil");
            }
            Long postId = call.paramLong("post_id");
            if (db.get("posts", postId) == null) throw new Call.Refused(404, "no_post");
            for (JsonObject added : db.where("app_posts", "post_id", postId)) {
                if (added.get("app_id").getAsString().equals(app.get("id").getAsString())) {
                    throw new Call.Refused(409, "post_already_added");
                }
            }
            JsonObject added = new JsonObject();
            added.addProperty("post_id", postId);
            added.add("app_id", app.get("id"));
            added.add("profil_id", profil.get("id"));
            db.insert("app_posts", added);
            return CoreEndpoints.reply(true, "added_post", added.get("id").getAsLong());
        });

        // AdDetailActivity's image upload: the file part "file" for the user's ad (owner_id); the
        // new image id comes back as data.
        server.on("/newImage", call -> {
            JsonObject user = call.user();
            if ("cybetec_ad".equals(call.param("owner_type"))) ad(db, call, call.paramLong("owner_id"));
            byte[] bytes = call.file("file");
            if (bytes == null || bytes.length == 0) throw new Call.Refused(400, "no_file");
            return CoreEndpoints.reply(true, "image_saved", CoreEndpoints.saveImage(db, bytes, user));
        });

        // The user's ad, as com.global.ad.Ad reads it.
        server.on("/api/getEditAd", call -> ad(db, call, call.paramLong("ad_id")));

        // Sets the ad's countries (type 0) or languages (type 1) to the keys in extra.
        server.on("/api/saveAdLocal", call -> {
            JsonObject ad = ad(db, call, call.paramLong("ad_id"));
            Set<String> keys = new LinkedHashSet<>();
            for (JsonElement key : JsonParser.parseString(call.param("extra")).getAsJsonArray()) {
                keys.add(key.getAsString());
            }
            JsonArray locals = new JsonArray();
            for (String key : keys) {
                JsonObject local = new JsonObject();
                local.addProperty("key", key);
                locals.add(local);
            }
            ad.add(call.paramInt("type", -1) == 1 ? "languages" : "countries", locals);
            return ad;
        });

        // Stores every key of the ad sent in extra; the ad's id and owner stay.
        server.on("/api/saveAd", call -> {
            JsonObject ad = ad(db, call, call.paramLong("ad_id"));
            JsonObject sent = JsonParser.parseString(call.param("extra")).getAsJsonObject();
            for (String key : sent.keySet()) {
                if (!key.equals("id") && !key.equals("user_id")) ad.add(key, sent.get(key));
            }
            return ad;
        });

        // The messages of a conversation of the calling profile, oldest first.
        server.on("/api/getMessages", call -> messages(db, call, 0));

        // The messages of the conversation after last_id.
        server.on("/api/getLastMessages", call -> {
            Long lastId = call.paramLong("last_id");
            return messages(db, call, lastId == null ? 0 : lastId);
        });
    }

    /** The slug as stored: trimmed, lowercase, spaces as dashes. */
    static String slug(String slug) {
        return slug.trim().toLowerCase(Locale.ENGLISH).replace(' ', '-');
    }

    /** NewAppFragment's rule (5 to 30 letters, digits, spaces or dashes) and no app with the slug. */
    static boolean slugFree(Db db, String slug) {
        if (slug == null || !slug.trim().matches("[A-Za-z0-9 -]{5,30}")) return false;
        for (JsonObject app : db.all("apps")) {
            if (app.has("slug") && !app.get("slug").isJsonNull() && app.get("slug").getAsString().equalsIgnoreCase(slug(slug))) {
                return false;
            }
        }
        return true;
    }

    /** a.b.c when a is lowercase letters and b and c are 5 to 10 of them; null otherwise. */
    static String packageName(String a, String b, String c) {
        if (a == null || b == null || c == null) return null;
        a = a.trim();
        b = b.trim();
        c = c.trim();
        if (!a.matches("[a-z]+") || !b.matches("[a-z]{5,10}") || !c.matches("[a-z]{5,10}")) return null;
        return a + "." + b + "." + c;
    }

    /** The automatic package a.cybetec.(the slug's letters); null when a or the letters are missing. */
    static String autoPackage(String a, String slug) {
        String letters = slug.replaceAll("[^a-z]", "");
        if (a == null || !a.trim().matches("[a-z]+") || letters.isEmpty()) return null;
        return a.trim() + ".cybetec." + letters;
    }

    static boolean packageFree(Db db, String name) {
        for (JsonObject app : db.all("apps")) {
            if (app.has("android_package") && !app.get("android_package").isJsonNull()
                    && app.get("android_package").getAsString().equals(name)) {
                return false;
            }
        }
        return true;
    }

    /** The ad, when it is the signed-in user's. */
    static JsonObject ad(Db db, Call call, Long id) {
        JsonObject user = call.user();
        JsonObject ad = db.get("ads", id);
        if (ad == null) throw new Call.Refused(404, "no_ad");
        if (!ad.get("user_id").getAsString().equals(user.get("id").getAsString())) {
            throw new Call.Refused(403, "not_owner");
        }
        return ad;
    }

    /**
     * The conversation's messages after afterId, each with its sender as "profil"; the calling
     * profile must have written in it, and has read all of them now.
     */
    static JsonArray messages(Db db, Call call, long afterId) {
        Long profil = ClientEndpoints.profil(db, call);
        List<JsonObject> rows = db.where("messages", "con_id", call.paramLong("con_id"));
        boolean member = false;
        for (JsonObject row : rows) member |= row.get("profil_id").getAsString().equals(String.valueOf(profil));
        if (!member) throw new Call.Refused(403, "not_member");
        JsonArray messages = new JsonArray();
        for (JsonObject row : rows) {
            if (!read(row, profil)) {
                if (!row.has("read_by")) row.add("read_by", new JsonArray());
                row.getAsJsonArray("read_by").add(profil);
            }
            if (row.get("id").getAsLong() <= afterId) continue;
            JsonObject message = row.deepCopy();
            message.remove("read_by");
            message.add("profil", db.get("profils", row.get("profil_id").getAsLong()));
            messages.add(message);
        }
        return messages;
    }

    static boolean read(JsonObject message, Long profil) {
        return message.has("read_by") && message.getAsJsonArray("read_by").contains(new JsonPrimitive(profil));
    }
}
