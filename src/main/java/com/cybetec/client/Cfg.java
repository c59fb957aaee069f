package com.cybetec.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cybetec.client.NewClass.App;
import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.NewClass.User;
import com.cybetec.client.explore_apps.ExploreAppsActivity;
import com.cybetec.client.manra.Shared;
import com.cybetec.client.new_post.NewPostActivity;
import com.cybetec.client.we_store.WeStoreActivity;
import com.cybetec.cybetec.ClientActivity;
import com.cybetec.cybetec.NewApp.NewAppActivity;
import com.cybetec.weapi.Key;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The client's session state (read from the user JSON Shared holds under Key.WE_USER) and the
 * helpers that start the app's screens.
 */
public class Cfg {
    /**
     * True while a user is signed in; set by userSession(Context).
     */
    public static boolean userSession = false;
    /**
     * Apps a user must follow before the follow screen lets them on.
     */
    public static int minFollowingCount = 3;
    public static int userFollowingCount = 0;

    private static Gson gson() {
        return new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
    }

    /**
     * Reads the signed-in user from Shared (also into com.cybetec.weapi.Cfg, whose user Cook
     * sends) and returns whether one with a non-zero id is stored.
     */
    public static boolean userSession(Context context) {
        User user = gson().fromJson(new Shared(context).getString(Key.WE_USER), User.class);
        com.cybetec.weapi.Cfg.setUser(user);
        userSession = user != null && user.getId() != null && !user.getId().equals(0L);
        return userSession;
    }

    /**
     * True when the signed-in user acts as a profile.
     */
    public static boolean profilSession(Context context) {
        return userSession(context) && getProfil() != null;
    }

    /**
     * The current profile of the signed-in user, or null.
     */
    public static Profil getProfil() {
        User user = com.cybetec.weapi.Cfg.getUser();
        return user == null ? null : user.getProfil();
    }

    /**
     * True when this build is the builder app itself.
     */
    public static boolean isCybetec(Context context) {
        return context.getPackageName().equals("com.cybetec.cybetec");
    }

    private static void start(Activity activity, Context context, Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Makes the app the current one (AppCfg) and opens the client screen for it; the intent also
     * carries it as "app_data" JSON and "app_id".
     */
    public static void startClientActivity(Activity activity, Context context, int requestCode, App app) {
        AppCfg.setAppId(app.getId());
        AppCfg.setAppName(app.getName());
        AppCfg.setClientSlug(app.getSlug());
        AppCfg.setAppIcon(app.getIcon());
        Intent intent = new Intent(context, ClientActivity.class);
        intent.putExtra("app_data", gson().toJson(app));
        intent.putExtra("app_id", app.getId());
        start(activity, context, intent, requestCode);
    }

    /**
     * Opens the client screen for the app, with the new-post screen on top of it.
     */
    public static void startClientActivityWithNewPost(Activity activity, Context context, int requestCode, App app) {
        startClientActivity(activity, context, requestCode, app);
        Intent intent = new Intent(context, NewPostActivity.class);
        intent.putExtra("is_new", 55);
        intent.putExtra("app_id", app.getId());
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        (activity != null ? activity : context).startActivity(intent);
    }

    public static void startClientActivityWithNewPost(Activity activity, Context context, App app) {
        startClientActivityWithNewPost(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_TAB_ACTIVITY_FOR_NEW_POST, app);
    }

    /**
     * Opens the app list in the given ExploreAppsActivity mode; the chosen app comes back to
     * onActivityResult with Codes.EXPLORE_APPS_FROM_CFG.
     */
    public static void startExploreActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, ExploreAppsActivity.class);
        intent.putExtra("subject_1", type);
        activity.startActivityForResult(intent, Codes.EXPLORE_APPS_FROM_CFG);
    }

    public static void startNewAppActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NewAppActivity.class));
    }

    /**
     * Opens the settings of the app; with a request code, for result.
     */
    public static void startAppDetailActivity(Activity activity, Context context, App app, Integer requestCode) {
        AppDetailActivity.app = app;
        AppDetailActivity.appId = app.getId();
        Intent intent = new Intent(context, AppDetailActivity.class);
        if (requestCode == null) {
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (activity != null ? activity : context).startActivity(intent);
        } else {
            start(activity, context, intent, requestCode);
        }
    }

    /**
     * Opens the We-Store to buy item (a StoreCfg code) for the app or user (where); the answer
     * comes back to onActivityResult with requestCode.
     */
    public static void startWeStoreActivity(Activity activity, Context context, Long appId, int where, int item, int requestCode) {
        Intent intent = new Intent(context, WeStoreActivity.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("where", where);
        intent.putExtra("item", item);
        start(activity, context, intent, requestCode);
    }

    /**
     * Back to the origin app and its launcher screen, as on a fresh start.
     */
    public static void restartApp(Context context) {
        AppCfg.setAppId(AppFinalCfg.getAppId());
        AppCfg.setAppName(AppFinalCfg.getAppName());
        AppCfg.setClientSlug(AppFinalCfg.getClientSlug());
        AppCfg.setAppIcon(AppFinalCfg.getAppIcon());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) intent = new Intent(context, ClientActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void goPlayStore(Activity activity, String androidPackage) {
        IntentCfg.goPlayStore(activity, androidPackage);
    }
}
