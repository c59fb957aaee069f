package com.cybetec.testing;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybetec.client.Cfg;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.stub.server.ApiServer;
import com.cybetec.stub.server.Db;
import com.cybetec.weapi.Key;
import com.google.gson.JsonObject;

/**
 * The API stand-in for tests: started once (port 0) and the app pointed at it through the setting
 * cybetec.api. Seed users (stubs/resources/stub-server/seed-core.json): ADA (1, main admin of apps
 * 111 and 201) and BEN (2).
 */
public final class Backend {
    public static final long ADA = 1L;
    public static final long BEN = 2L;

    private static ApiServer server;

    private Backend() {
    }

    /** Starts the stand-in if needed and sets cybetec.api to it; returns its url. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(LoopjPost.API, server.url());
        return server.url();
    }

    /** The stand-in's state, to seed or check rows. */
    public static Db db() {
        start();
        return server.db;
    }

    /** Adds an endpoint (e.g. one a test computes its check from). */
    public static void on(String path, ApiServer.Endpoint endpoint) {
        start();
        server.on(path, endpoint);
    }

    /** Signs in ADA. */
    public static JsonObject signIn(Context context) {
        return signIn(context, ADA);
    }

    /**
     * Stores the seeded user's JSON (with its current profile under "profil") in Shared under
     * Key.WE_USER, as a login would, and loads the session afresh. Returns the stored JSON.
     */
    public static JsonObject signIn(Context context, long userId) {
        JsonObject row = db().get("users", userId);
        JsonObject user = new JsonObject();
        user.add("id", row.get("id"));
        user.add("token", row.get("token"));
        user.add("name", row.get("name"));
        if (row.has("profil_id")) user.add("profil", db().get("profils", row.get("profil_id").getAsLong()));
        shared(context).edit().putString(Key.WE_USER, user.toString()).apply();
        resetSession();
        Cfg.userSession(context);
        return user;
    }

    public static void signOut(Context context) {
        shared(context).edit().remove(Key.WE_USER).apply();
        resetSession();
    }

    /** The preferences file com.cybetec.client.manra.Shared reads. */
    private static SharedPreferences shared(Context context) {
        return context.getSharedPreferences("cybetec_shared", Context.MODE_PRIVATE);
    }

    private static void resetSession() {
        com.cybetec.weapi.Cfg.setUser(null);
        com.cybetec.weapi.Cfg.session = false;
        com.cybetec.weapi.Cfg.sessionOk = false;
        Cfg.userSession = false;
    }
}
