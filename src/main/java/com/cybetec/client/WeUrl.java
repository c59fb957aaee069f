/*
 * Lists a second set of endpoint addresses for the same remote API, covering app setup, tabs,
 * groups, menus, themes, ads and logins. Each is formed by appending a path name to mainApiUrl.
 * The class repeats sub, api and mainApiUrl with the same values as Url, so the two classes
 * produce matching addresses only while both copies agree. Like Url, its fields are compile-time
 * constants that are copied into callers at build time.
 */
package com.cybetec.client;

public class WeUrl {

    public static final String sub = "apihost.";
    public static final String api = "api/";
    /**
     * The base is built exactly as in Url: the scheme, then sub, then the host, then api, which
     * ends in a slash.
     */
    public static final String mainApiUrl ="https://"+sub+"service.example/"+api;
    public static final String getApps = mainApiUrl+"getApps";
    public static final String getUserProfiles = mainApiUrl+"getUserProfiles";
    public static final String newApp = mainApiUrl+"newApp";
    public static final String getApp = mainApiUrl+"getApp";
    public static final String newAppVersion = mainApiUrl+"newAppVersion";
    public static final String newTab = mainApiUrl+"newTab";
    public static final String getAppThemes = mainApiUrl+"getAppThemes";
    public static final String addInventory = mainApiUrl+"addInventory";
    public static final String setAppColor= mainApiUrl+"setAppColor";
    public static final String getProducts = mainApiUrl+"getProducts";
    public static final String getAppColor = mainApiUrl+"getAppColor";
    public static final String getTabs = mainApiUrl+"getTabs";
    public static final String getAppGroups = mainApiUrl+"getAppGroups";
    public static final String newAppGroup = mainApiUrl+"newAppGroup";
    public static final String setAppGroup = mainApiUrl+"setAppGroup";
    public static final String setMainTab = mainApiUrl+"setMainTab";
    public static final String tabSetPositions = mainApiUrl+"tabSetPositions";
    public static final String deleteTab = mainApiUrl+"deleteTab";
    public static final String editAppConfig = mainApiUrl+"editAppConfig";
    /**
     * This has the same value as Url.getAppConfig, so either field reaches the same endpoint.
     */
    public static final String getAppConfig = mainApiUrl+"getAppConfig";
    public static final String newAppMenu = mainApiUrl+"newAppMenu";
    public static final String deleteMenu = mainApiUrl+"deleteMenu";
    public static final String setDefaultAppGroup = mainApiUrl+"setDefaultAppGroup";
    public static final String setAppExtraApi = mainApiUrl+"setAppExtraApi";
    public static final String getAppExtraApi = mainApiUrl+"getAppExtraApi";
    /**
     * The three login fields map to paths with an "lgn" prefix (lgnFacebook, lgnPassword,
     * lgnGoogle) rather than to their field names, so the server route differs from the
     * identifier.
     */
    public static final String apiLoginFacebook = mainApiUrl+"lgnFacebook";
    public static final String apiLoginPassword = mainApiUrl+"lgnPassword";
    public static final String apiLoginGoogle = mainApiUrl+"lgnGoogle";
    public static final String setAppName = mainApiUrl+"setAppName";
    public static final String getAppRight = mainApiUrl+"getAppRight";
    public static final String isAuthorizedOnApp = mainApiUrl+"isAuthorizedOnApp";
    public static final String getAppAd = mainApiUrl+"getAppAd";
    public static final String setAppAd = mainApiUrl+"setAppAd";
    public static final String versionControl = mainApiUrl+"versionControl";
    public static final String androidPackageControl= mainApiUrl+"androidPackageControl";
    public static final String appSlugControl = mainApiUrl+"appSlugControl";
    /**
     * The list ends with this constant. New endpoints follow the same form, mainApiUrl plus a bare
     * path name.
     */
    public static final String temporaryAppAuth = mainApiUrl+"temporaryAppAuth";




}
