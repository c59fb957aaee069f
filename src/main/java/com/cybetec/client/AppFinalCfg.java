/*
 * Holds the app's fixed identity and version values as private constants behind static getters,
 * which other code reads as reference values. AppCfg.isOriginApp() compares its mutable id against
 * getAppId() here. getThis builds a new App from these constants, mirroring what AppCfg.getThis
 * does with its changeable fields.
 */
package com.cybetec.client;

import com.cybetec.client.NewClass.App;

/**
 * Fixed app configuration.
 */

public final class AppFinalCfg {
    private static final String TAG = "AppFinalCfg";


    private static final String appName = "CybeTec";
    private static final boolean wallpaperApp = true;
    private static final String appVersionToken = "YOUR_APP_VERSION_TOKEN";
    private static final String clientSlug = "cybetec";
    private static final Long appId = 111L;
    private static final Long appIcon = 127539L;
    private static final Long appVersionId = 113611L;
    private static final Long clientVersionId = 5L;


    public static Long getAppId() {
        return appId;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getClientSlug() {
        return clientSlug;
    }

    /**
     * Compares string forms of the ids; a null argument throws NullPointerException from
     * toString().
     */
    public static boolean isOriginApp(Long appId){
        return  getAppId().toString().equals(appId.toString());
    }

    public static Long getAppIcon() {
        return appIcon;
    }

    public static Long getAppVersionId() {
        return appVersionId;
    }

    public static String getAppVersionToken() {
        return appVersionToken;
    }


    public static Long getClientVersionId() {
        return clientVersionId;
    }

    public static boolean isWallpaperApp() {
        return wallpaperApp;
    }

    public static App getThis(){
        App app = new App();
        app.setId(getAppId());
        app.setName(getAppName());
        app.setSlug(getClientSlug());
        app.setIcon(getAppIcon());
        return app;
    }


}
