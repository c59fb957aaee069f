package com.cybetec.client;

import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.NewClass.User;
import com.cybetec.client.manra.LoopjPost;

/**
 * HTTP clients that tell the server who asks: the signed-in user (id and token, from the session
 * Cfg.userSession(Context) loaded), the current profile and the app the request is about.
 */
public class Cook {
    public static final String USER_ID = "X-User-Id";
    public static final String USER_TOKEN = "X-User-Token";
    public static final String PROFIL_ID = "X-Profil-Id";
    public static final String APP_ID = "X-App-Id";

    private static LoopjPost user(LoopjPost loopjPost) {
        User user = com.cybetec.weapi.Cfg.getUser();
        if (user != null) {
            loopjPost.header(USER_ID, user.getId()).header(USER_TOKEN, user.getToken());
        }
        return loopjPost;
    }

    /**
     * The builder user alone.
     */
    public static LoopjPost onlyWeUser() {
        return user(new LoopjPost());
    }

    /**
     * The builder user working on the given app.
     */
    public static LoopjPost onlyWeUser(Long appId) {
        return onlyWeUser().header(APP_ID, appId);
    }

    /**
     * The user of the current app (AppCfg).
     */
    public static LoopjPost onlyUser() {
        return onlyWeUser(AppCfg.getAppId());
    }

    /**
     * The current app (AppCfg) alone, no user.
     */
    public static LoopjPost onlyApp() {
        return new LoopjPost().header(APP_ID, AppCfg.getAppId());
    }

    /**
     * The given app, asked by the signed-in user.
     */
    public static LoopjPost app(Long appId) {
        return onlyWeUser(appId);
    }

    /**
     * The user acting as the current profile in the current app.
     */
    public static LoopjPost profil() {
        Profil profil = Cfg.getProfil();
        return onlyUser().header(PROFIL_ID, profil == null ? null : profil.getId());
    }

    /**
     * The user at the dashboard (the apps and profiles of the user, the store rows).
     */
    public static LoopjPost dashbord() {
        return onlyUser();
    }
}
