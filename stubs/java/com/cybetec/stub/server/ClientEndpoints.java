/* Part of the API stand-in (see ApiServer): the client's endpoints (explore and follow apps, notifications, app by slug). */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tables: "apps", "users", "profils" (core's seed), "follows" {user_id, app_id} and "notifactions"
 * {profil_id, show, type, updated_at, from_profil_id, post_notifaction, post} (seed-client.json).
 * Profiles named by *profil_id inside a notification are sent as the "profil" objects the app reads.
 */
public final class ClientEndpoints {
    /** Apps and notifications per page; the app takes a shorter page as the last one. */
    static final int PAGE = 10;

    /** The "type" of getExploreApps: ExploreAppsActivity's modes. */
    static final int EXPLORE = 3, OWNER_APP = 5;

    public static void register(ApiServer server) {
        Db db = server.db;

        // Apps of the mode matching q, without the ids already shown: 1, 2, 4 the apps the user
        // follows, 3 every app, 5 the user's own apps. A JSON array of App.
        server.on("/api/getExploreApps", call -> {
            JsonObject user = call.userOrNull();
            int type = call.paramInt("type", EXPLORE);
            if (type != EXPLORE && user == null) throw new Call.Refused(401, "invalid_login");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject app : db.all("apps")) {
                boolean wanted = type == EXPLORE
                        || (type == OWNER_APP ? owns(user, app) : follows(db, user, app));
                if (wanted && matches(app, call.param("q"))) rows.add(app);
            }
            return apps(db, user, page(rows, call));
        });

        // Follows the app, or unfollows it when the user follows it already.
        server.on("/api/setUserFollowApp", call -> {
            JsonObject user = call.user();
            JsonObject app = db.get("apps", call.paramLong("app_id"));
            if (app == null) throw new Call.Refused(404, "no_app");
            JsonObject follow = follow(db, user, app);
            if (follow != null) {
                db.delete("follows", follow.get("id").getAsLong());
            } else {
                follow = new JsonObject();
                follow.add("user_id", user.get("id"));
                follow.add("app_id", app.get("id"));
                db.insert("follows", follow);
            }
            return CoreEndpoints.reply(true, follow(db, user, app) != null ? "followed" : "unfollowed", count(db, user));
        });

        // Apps the user does not follow yet matching q, without the ids already shown, and how
        // many the user follows: FollowApp {follow_count, app_list}.
        server.on("/api/getFollowApps", call -> {
            JsonObject user = call.userOrNull();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject app : db.all("apps")) {
                if (!follows(db, user, app) && matches(app, call.param("q"))) rows.add(app);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("follow_count", count(db, user));
            reply.add("app_list", apps(db, user, page(rows, call)));
            return reply;
        });

        // The profile's notifications, newest first, page by page, with the counts: UserNotifactions.
        server.on("/api/getAllNotifactions", call -> {
            Long profil = profil(db, call);
            List<JsonObject> rows = notifactions(db, profil);
            int from = Math.max(0, call.paramInt("page", 0)) * PAGE;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(rows.size(), from + PAGE); i++) page.add(expand(db, rows.get(i)));
            JsonObject reply = counts(db, profil);
            reply.add("notifactions", page);
            reply.add("conversations", new JsonArray());
            return reply;
        });

        // Only the counts (TabActivity's badge).
        server.on("/api/getUserNotifactions", call -> counts(db, profil(db, call)));

        // Marks one of the profile's notifications as seen.
        server.on("/api/setNotifactionShow", call -> {
            Long profil = profil(db, call);
            JsonObject notifaction = db.get("notifactions", call.paramLong("id"));
            if (notifaction == null || !String.valueOf(profil).equals(notifaction.get("profil_id").getAsString())) {
                throw new Call.Refused(404, "no_notifaction");
            }
            notifaction.addProperty("show", true);
            return CoreEndpoints.reply(true, "shown", counts(db, profil));
        });

        // The app whose slug is given, as App.
        server.on("/api/getAppWithSlug", call -> {
            String slug = call.param("slug");
            for (JsonObject app : db.all("apps")) {
                if (app.has("slug") && app.get("slug").getAsString().equals(slug)) {
                    return app(db, call.userOrNull(), app);
                }
            }
            throw new Call.Refused(404, "no_app");
        });
    }

    /** The profile the call acts as: X-Profil-Id, which must be one of the signed-in user's. */
    static Long profil(Db db, Call call) {
        JsonObject user = call.user();
        Long profil = call.profilId();
        JsonObject row = profil == null ? null : db.get("profils", profil);
        if (row == null || !row.has("user_id") || !row.get("user_id").getAsString().equals(user.get("id").getAsString())) {
            throw new Call.Refused(403, "invalid_profil");
        }
        return profil;
    }

    static boolean matches(JsonObject app, String q) {
        if (q == null || q.trim().isEmpty()) return true;
        String text = (field(app, "name") + " " + field(app, "slug") + " " + field(app, "slogan")).toLowerCase(Locale.ROOT);
        return text.contains(q.trim().toLowerCase(Locale.ROOT));
    }

    private static String field(JsonObject row, String name) {
        return row.has(name) && !row.get(name).isJsonNull() ? row.get(name).getAsString() : "";
    }

    /**
     * The rows after the ids the app already shows ("ids", comma-joined), at most PAGE of them.
     * With no ids shown the page number gives the offset.
     */
    static List<JsonObject> page(List<JsonObject> rows, Call call) {
        Set<String> shown = new HashSet<>();
        String ids = call.param("ids");
        if (ids != null) {
            for (String id : ids.split(",")) if (!id.trim().isEmpty()) shown.add(id.trim());
        }
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject row : rows) if (!shown.contains(row.get("id").getAsString())) rest.add(row);
        int from = shown.isEmpty() ? Math.max(0, call.paramInt("page", 0)) * PAGE : 0;
        return from >= rest.size() ? new ArrayList<JsonObject>() : rest.subList(from, Math.min(rest.size(), from + PAGE));
    }

    static JsonArray apps(Db db, JsonObject user, List<JsonObject> rows) {
        JsonArray apps = new JsonArray();
        for (JsonObject row : rows) apps.add(app(db, user, row));
        return apps;
    }

    /** The app as the user sees it: whether the user follows it, and its counts (posts: its own and those added to it). */
    static JsonObject app(Db db, JsonObject user, JsonObject row) {
        JsonObject app = row.deepCopy();
        app.addProperty("user_following", follows(db, user, row));
        JsonObject info = row.has("info") && row.get("info").isJsonObject() ? row.getAsJsonObject("info").deepCopy() : new JsonObject();
        info.addProperty("follower_count", db.where("follows", "app_id", row.get("id").getAsString()).size());
        info.addProperty("user_count", db.where("profils", "app_id", row.get("id").getAsString()).size());
        info.addProperty("post_count", db.where("posts", "app_id", row.get("id").getAsString()).size()
                + db.where("app_posts", "app_id", row.get("id").getAsString()).size());
        info.addProperty("category_count", db.where("categories", "app_id", row.get("id").getAsString()).size());
        app.add("info", info);
        return app;
    }

    static boolean owns(JsonObject user, JsonObject app) {
        return user != null && app.has("user_id") && app.get("user_id").getAsString().equals(user.get("id").getAsString());
    }

    static JsonObject follow(Db db, JsonObject user, JsonObject app) {
        if (user == null) return null;
        for (JsonObject follow : db.where("follows", "user_id", user.get("id").getAsString())) {
            if (follow.get("app_id").getAsString().equals(app.get("id").getAsString())) return follow;
        }
        return null;
    }

    static boolean follows(Db db, JsonObject user, JsonObject app) {
        return follow(db, user, app) != null;
    }

    static int count(Db db, JsonObject user) {
        return user == null ? 0 : db.where("follows", "user_id", user.get("id").getAsString()).size();
    }

    /** The profile's notifications, newest (highest id) first. */
    static List<JsonObject> notifactions(Db db, Long profil) {
        List<JsonObject> rows = db.where("notifactions", "profil_id", profil);
        java.util.Collections.reverse(rows);
        return rows;
    }

    /**
     * The counts of UserNotifactions: notifaction_count the unseen notifications, message_count the
     * messages others wrote in the profile's conversations (those it wrote in) that it has not read;
     * no table here holds posts waiting for moderation, so that count is 0.
     */
    static JsonObject counts(Db db, Long profil) {
        int unseen = 0;
        for (JsonObject row : notifactions(db, profil)) if (!row.get("show").getAsBoolean()) unseen++;
        Set<String> conversations = new HashSet<>();
        for (JsonObject row : db.where("messages", "profil_id", profil)) conversations.add(row.get("con_id").getAsString());
        int unread = 0;
        for (JsonObject row : db.all("messages")) {
            if (conversations.contains(row.get("con_id").getAsString())
                    && !row.get("profil_id").getAsString().equals(String.valueOf(profil))
                    && !CybetecEndpoints.read(row, profil)) unread++;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("message_count", unread);
        counts.addProperty("notifaction_count", unseen);
        counts.addProperty("moderation_list_count", 0);
        return counts;
    }

    /** A copy in which every "*profil_id" field inside is joined by the profile it names. */
    static JsonObject expand(Db db, JsonObject row) {
        JsonObject copy = row.deepCopy();
        join(db, copy, true);
        return copy;
    }

    private static void join(Db db, JsonObject object, boolean top) {
        for (String key : new ArrayList<>(object.keySet())) {
            JsonElement value = object.get(key);
            if (value.isJsonObject()) join(db, value.getAsJsonObject(), false);
        }
        String key = top ? "from_profil_id" : "profil_id";
        if (object.has(key) && !object.get(key).isJsonNull()) {
            object.add("profil", db.get("profils", object.get(key).getAsLong()));
        }
    }
}
