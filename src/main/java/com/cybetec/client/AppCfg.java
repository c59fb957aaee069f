/*
 * Keeps the app's identity and feature switches in static fields that can be changed at runtime
 * through setters, with the identity fields starting at the same values as AppFinalCfg's
 * constants. getThis packs the current identity into a new App object. isOriginApp() tells whether
 * the current app id still matches the fixed one, so it turns false once setAppId stores a
 * different id. All values are process-wide, and each reader sees whatever the last setter wrote.
 */
package com.cybetec.client;

import android.content.Context;

import com.cybetec.client.NewClass.App;

/**
 * Mutable app configuration.
 */

public class AppCfg {
    private static final String TAG = "AppCfg";

    private static Long appId = 111L;
    private static String appName = "CybeTec";
    private static String clientSlug = "cybetec";
    private static String clientPackage = "";
    private static Long appIcon = 127539L;
    private static boolean forcedLogin = true;
    private static boolean restrictedContent = true;
    private static boolean categoryDialog = true;
    private static boolean suggestionShow = true;
    private static boolean footerShow = true;
    private static boolean menusShow = true;
    /**
     * AdCfg checks this before showing any interstitial, so setting it to false suppresses them.
     */
    private static boolean adShow = true;


    public static String getClientPackage() {
        return clientPackage;
    }

    public static void setClientPackage(String clientPackage) {
        AppCfg.clientPackage = clientPackage;
    }


    /**
     * Besides building the action string, this overwrites clientPackage with the context's package
     * name, so any value passed to setClientPackage is replaced whenever this is called.
     */
    public static String getSendPostReceiver(Context context){
        clientPackage = context.getPackageName();
        return clientPackage+".android.action.broadcast";
    }

    public static Long getAppId() {
        return appId;
    }

    public static void setAppId(Long appId) {
        AppCfg.appId = appId;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        AppCfg.appName = appName;
    }

    public static String getClientSlug() {
        return clientSlug;
    }

    public static void setClientSlug(String clientSlug) {
        AppCfg.clientSlug = clientSlug;
    }

    /**
     * Compares the ids through their string forms, so equal values match even as distinct Long
     * objects; a null argument throws NullPointerException.
     */
    public static boolean isOriginApp(Long appId){
        return  getAppId().toString().equals(appId.toString());
    }
    public static boolean isOriginApp(){
        return  getAppId().toString().equals(AppFinalCfg.getAppId().toString());
    }


    public static Long getAppIcon() {
        return appIcon;
    }

    public static void setAppIcon(Long appIcon) {
        AppCfg.appIcon = appIcon;
    }

    /**
     * Builds a fresh App from the field values at the moment of the call.
     */
    public static App getThis(){
        App app = new App();
        app.setId(getAppId());
        app.setName(getAppName());
        app.setSlug(getClientSlug());
        app.setIcon(getAppIcon());
        return app;
    }

    public static void setForcedLogin(boolean _forcedLogin) {
        forcedLogin = _forcedLogin;
    }

    public static boolean isForcedLogin() {
        return forcedLogin;
    }

    public static boolean isRestrictedContent() {
        return restrictedContent;
    }

    public static void setRestrictedContent(boolean _restrictedContent) {
        restrictedContent = _restrictedContent;
    }

    public static void setCategoryDialog(boolean _categoryDialog) {
        categoryDialog = _categoryDialog;
    }

    public static void setSuggestionShow(boolean _suggestionShow) {
        suggestionShow = _suggestionShow;
    }

    public static void setFooterShow(boolean _footerShow) {
        footerShow = _footerShow;
    }

    public static void setMenusShow(boolean _menusShow) {
        menusShow = _menusShow;
    }

    public static void setAdShow(boolean _adShow) {
        adShow = _adShow;
    }

    public static boolean isCategoryDialog() {
        return categoryDialog;
    }

    public static boolean isSuggestionShow() {
        return suggestionShow;
    }

    public static boolean isFooterShow() {
        return footerShow;
    }

    public static boolean isMenusShow() {
        return menusShow;
    }

    public static boolean isAdShow() {
        return adShow;
    }
}
