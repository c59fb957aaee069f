/* Part of the API stand-in (see ApiServer): the tabs editor's endpoints (menus, tabs, rights) and the pickers' (categories, users, countries, languages, posts, new conversation). */
package com.cybetec.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Tables (seed-tabs.json): "menus" {id, app_id, name, system}, "tabs" {id, app_id, menu_id, type,
 * name, image, position, main, content}, "tab_rights" {id = app id, max_menu, max_tab},
 * "categories" {id, app_id, name}, "posts" {id, app_id, user_id, title, text} and "conversations"
 * {id, type, data_id, profil_id} (its first message goes to "messages"). A tab's content is the JSON
 * the app posts as "text"; the app reads it back under the key of its type (1-4 container,
 * 5 singular, 6 profil, 7 site).
 */
public final class TabsEndpoints {
    public static void register(ApiServer server) {
        Db db = server.db;
        server.on("/api/getAppRight", call -> right(db, app(db, call)));
        // The app's menus with their tab counts (tabs left out), in id order.
        server.on("/api/getAppMenu", call -> {
            JsonArray menus = new JsonArray();
            for (JsonObject menu : db.where("menus", "app_id", id(app(db, call)))) {
                menus.add(menu(db, menu, false));
            }
            return menus;
        });
        // One menu with its tabs in position order; [] when the app has no such menu.
        server.on("/api/getTabs", call -> {
            JsonObject menu = menuOf(db, app(db, call), call.paramLong("menu_id"));
            JsonArray menus = new JsonArray();
            if (menu != null) menus.add(menu(db, menu, true));
            return menus;
        });
        server.on("/api/newAppMenu", call -> {
            JsonObject app = app(db, call);
            if (right(db, app).get("now_menu").getAsInt() <= 0) throw new Call.Refused(403, "no_right");
            JsonObject menu = new JsonObject();
            menu.addProperty("app_id", id(app));
            menu.addProperty("name", call.param("name") == null ? "" : call.param("name"));
            menu.addProperty("system", false);
            return CoreEndpoints.reply(true, "created", db.insert("menus", menu));
        });
        // A menu that is not a system menu, with its tabs.
        server.on("/api/deleteMenu", call -> {
            JsonObject menu = menuOf(db, app(db, call), call.paramLong("menu_id"));
            if (menu == null) throw new Call.Refused(404, "no_menu");
            if (menu.get("system").getAsBoolean()) throw new Call.Refused(403, "system_menu");
            for (JsonObject tab : db.where("tabs", "menu_id", id(menu))) {
                db.delete("tabs", id(tab));
            }
            db.delete("menus", id(menu));
            return CoreEndpoints.reply(true, "deleted", id(menu));
        });
        server.on("/api/newTab", call -> newTab(db, call));
        server.on("/api/deleteTab", call -> {
            JsonObject tab = tabOf(db, app(db, call), call.paramLong("tab_id"));
            db.delete("tabs", id(tab));
            return CoreEndpoints.reply(true, "deleted", id(tab));
        });
        // The menu's main tab: this one, no longer any other of its menu.
        server.on("/api/setMainTab", call -> {
            JsonObject tab = tabOf(db, app(db, call), call.paramLong("tab_id"));
            for (JsonObject other : db.where("tabs", "menu_id", tab.get("menu_id").getAsLong())) {
                other.addProperty("main", other == tab);
            }
            return CoreEndpoints.reply(true, "main", id(tab));
        });
        // positions = [{"i": tab id, "p": position}]; tabs of other apps are left alone.
        server.on("/api/tabSetPositions", call -> {
            JsonObject app = app(db, call);
            int saved = 0;
            for (JsonElement position : JsonParser.parseString(call.param("positions")).getAsJsonArray()) {
                JsonObject tab = db.get("tabs", position.getAsJsonObject().get("i").getAsLong());
                if (tab != null && tab.get("app_id").getAsLong() == id(app)) {
                    tab.addProperty("position", position.getAsJsonObject().get("p").getAsInt());
                    saved++;
                }
            }
            return CoreEndpoints.reply(true, "saved", saved);
        });

        // ResultActivity category_select and new_conteiner: the app's categories.
        server.on("/api/getAllCategory", call -> {
            JsonArray categories = new JsonArray();
            for (JsonObject category : db.where("categories", "app_id", call.appId())) {
                JsonObject row = new JsonObject();
                row.add("id", category.get("id"));
                row.add("name", category.get("name"));
                categories.add(row);
            }
            return categories;
        });
        // ResultActivity user_select: profiles of the app whose name holds q (any case).
        server.on("/api/searchUser", call -> {
            String q = call.param("q") == null ? "" : call.param("q").toLowerCase(Locale.ROOT);
            JsonArray profils = new JsonArray();
            for (JsonObject profil : db.all("profils")) {
                boolean inApp = call.appId() == null || profil.get("app_id").getAsLong() == call.appId();
                String name = profil.get("name").isJsonNull() ? "" : profil.get("name").getAsString();
                if (inApp && name.toLowerCase(Locale.ROOT).contains(q)) {
                    profils.add(profil);
                }
            }
            return profils;
        });
        // ResultActivity local_select: ISO country and language codes with English names.
        server.on("/api/getCountries", call -> locals(Locale.getISOCountries(), true));
        server.on("/api/getLanguages", call -> locals(Locale.getISOLanguages(), false));
        // NewPostActivity: one post of the app; a new or changed one.
        server.on("/api/getPostSingular", call -> postOf(db, app(db, call), call.paramLong("post_id")));
        // A new post comes from a follower or an admin of the app; a post is changed by its writer or an admin.
        server.on("/api/postCreate", call -> {
            JsonObject user = call.user();
            JsonObject app = appOf(db, call);
            boolean admin = WeapiEndpoints.isAdmin(db, user, app);
            Long postId = call.paramLong("post_id");
            JsonObject post;
            if (postId == null || postId == 0) {
                if (!admin && !ClientEndpoints.follows(db, user, app)) throw new Call.Refused(403, "not_follower");
                post = new JsonObject();
                post.addProperty("app_id", id(app));
                post.add("user_id", user.get("id"));
            } else {
                post = postOf(db, app, postId);
                if (!admin && !post.get("user_id").getAsString().equals(user.get("id").getAsString())) {
                    throw new Call.Refused(403, "not_writer");
                }
            }
            post.addProperty("title", call.param("title"));
            post.addProperty("text", call.param("text"));
            return db.insert("posts", post);
        });
        // NewConversationsFragment: a conversation about (type, data_id), opened by the calling
        // profile with its first message.
        server.on("/api/newConversation", call -> {
            Long profil = ClientEndpoints.profil(db, call);
            if (call.param("message") == null || call.param("message").trim().isEmpty()) {
                throw new Call.Refused(400, "empty_message");
            }
            JsonObject conversation = new JsonObject();
            conversation.addProperty("type", call.paramInt("type", 0));
            conversation.addProperty("data_id", call.paramLong("data_id"));
            conversation.addProperty("profil_id", profil);
            long conId = id(db.insert("conversations", conversation));
            JsonObject message = new JsonObject();
            message.addProperty("con_id", conId);
            message.addProperty("profil_id", profil);
            message.addProperty("message", call.param("message"));
            db.insert("messages", message);
            return CoreEndpoints.reply(true, "created", conId);
        });
    }

    /**
     * newTab: edit=true with tab_id 0 makes a tab (when a tab slot is left), with another tab_id it
     * changes that tab; edit=false moves the tab to menu_id, at its end. Each sets the name, type,
     * content ("text", kept when empty) and image (an uploaded file, or an image id).
     */
    static JsonObject newTab(Db db, Call call) {
        JsonObject user = call.user();
        JsonObject app = app(db, call);
        Long tabId = call.paramLong("tab_id");
        JsonObject menu = menuOf(db, app, call.paramLong("menu_id"));
        if (menu == null) throw new Call.Refused(404, "no_menu");
        JsonObject tab;
        if ("true".equals(call.param("edit")) && (tabId == null || tabId == 0)) {
            if (right(db, app).get("now_tab").getAsInt() <= 0) throw new Call.Refused(403, "no_right");
            tab = new JsonObject();
            tab.addProperty("app_id", id(app));
            tab.addProperty("main", false);
        } else {
            tab = tabOf(db, app, tabId);
        }
        if (!tab.has("menu_id") || tab.get("menu_id").getAsLong() != id(menu)) {
            tab.addProperty("position", db.where("tabs", "menu_id", id(menu)).size() + 1);
            tab.addProperty("menu_id", id(menu));
        }
        tab.addProperty("name", call.param("name"));
        tab.addProperty("type", call.paramInt("type", 0));
        String text = call.param("text");
        if (text != null && !text.isEmpty() && !text.equals("null")) {
            tab.add("content", JsonParser.parseString(text));
        }
        if (call.file("image") != null) {
            tab.addProperty("image", CoreEndpoints.saveImage(db, call.file("image"), user));
        } else if (call.paramLong("image") != null) {
            tab.addProperty("image", call.paramLong("image"));
        }
        return CoreEndpoints.reply(true, "saved", db.insert("tabs", tab));
    }

    /** The app the call is about (X-App-Id, else "appId"), of which the calling user must be an admin. */
    static JsonObject app(Db db, Call call) {
        JsonObject user = call.user();
        JsonObject app = appOf(db, call);
        if (!WeapiEndpoints.isAdmin(db, user, app)) throw new Call.Refused(403, "not_admin");
        return app;
    }

    private static JsonObject appOf(Db db, Call call) {
        JsonObject app = db.get("apps", call.appId() != null ? call.appId() : call.paramLong("appId"));
        if (app == null) throw new Call.Refused(404, "no_app");
        return app;
    }

    private static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    /** Menus and tabs the app may still add: its maxima less the menus (not system) and tabs it has. */
    static JsonObject right(Db db, JsonObject app) {
        JsonObject max = db.get("tab_rights", id(app));
        int menus = 0;
        for (JsonObject menu : db.where("menus", "app_id", id(app))) {
            if (!menu.get("system").getAsBoolean()) menus++;
        }
        int tabs = db.where("tabs", "app_id", id(app)).size();
        JsonObject right = new JsonObject();
        right.addProperty("now_menu", Math.max(0, (max == null ? 0 : max.get("max_menu").getAsInt()) - menus));
        right.addProperty("now_tab", Math.max(0, (max == null ? 0 : max.get("max_tab").getAsInt()) - tabs));
        return right;
    }

    private static JsonObject menuOf(Db db, JsonObject app, Long menuId) {
        JsonObject menu = db.get("menus", menuId);
        return menu != null && menu.get("app_id").getAsLong() == id(app) ? menu : null;
    }

    private static JsonObject tabOf(Db db, JsonObject app, Long tabId) {
        JsonObject tab = db.get("tabs", tabId);
        if (tab == null || tab.get("app_id").getAsLong() != id(app)) throw new Call.Refused(404, "no_tab");
        return tab;
    }

    private static JsonObject postOf(Db db, JsonObject app, Long postId) {
        JsonObject post = db.get("posts", postId);
        if (post == null || post.get("app_id").getAsLong() != id(app)) throw new Call.Refused(404, "no_post");
        return post;
    }

    /** A menu as the app reads it: with tab_count, and its tabs when asked. */
    private static JsonObject menu(Db db, JsonObject row, boolean withTabs) {
        List<JsonObject> rows = db.where("tabs", "menu_id", id(row));
        rows.sort(Comparator.comparingInt(tab -> tab.get("position").getAsInt()));
        JsonObject menu = new JsonObject();
        menu.add("id", row.get("id"));
        menu.add("name", row.get("name"));
        menu.add("system", row.get("system"));
        menu.addProperty("tab_count", rows.size());
        JsonArray tabs = new JsonArray();
        for (JsonObject tab : withTabs ? rows : new ArrayList<JsonObject>()) {
            tabs.add(tab(tab));
        }
        menu.add("tabs", tabs);
        return menu;
    }

    /** A tab as the app reads it, its content under the key of its type. */
    private static JsonObject tab(JsonObject row) {
        JsonObject tab = new JsonObject();
        for (String key : new String[]{"id", "menu_id", "type", "name", "image", "position"}) {
            if (row.has(key)) tab.add(key, row.get(key));
        }
        int type = row.get("type").getAsInt();
        String key = type >= 1 && type <= 4 ? "container" : type == 5 ? "singular" : type == 6 ? "profil" : type == 7 ? "site" : null;
        if (key != null && row.has("content")) tab.add(key, row.get("content"));
        return tab;
    }

    private static JsonArray locals(String[] codes, boolean countries) {
        List<JsonObject> rows = new ArrayList<>();
        for (String code : codes) {
            Locale locale = countries ? new Locale("", code) : new Locale(code);
            JsonObject row = new JsonObject();
            row.addProperty("key", code);
            row.addProperty("name", countries ? locale.getDisplayCountry(Locale.ENGLISH) : locale.getDisplayLanguage(Locale.ENGLISH));
            rows.add(row);
        }
        rows.sort(Comparator.comparing(row -> row.get("name").getAsString()));
        return Db.array(rows);
    }
}
