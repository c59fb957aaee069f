package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How many menus and tabs the app may still add; the Android builds it may make (max) and has
 * made (now); the manual API setups it has bought.
 */
public class AppRight {

    @Expose
    @SerializedName("now_menu")
    private int nowMenu = 0;

    @Expose
    @SerializedName("now_tab")
    private int nowTab = 0;

    @Expose
    @SerializedName("max_and_build")
    private int maxAndBuild = 0;

    @Expose
    @SerializedName("now_and_build")
    private int nowAndBuild = 0;

    @Expose
    @SerializedName("manual_firebase")
    private int manualFirebase = 0;

    @Expose
    @SerializedName("manual_youtube")
    private int manualYoutube = 0;

    @Expose
    @SerializedName("manual_google_login")
    private int manualGoogleLogin = 0;

    public int getNowMenu() {
        return nowMenu;
    }

    public int getNowTab() {
        return nowTab;
    }

    public int getMaxAndBuild() {
        return maxAndBuild;
    }

    public int getNowAndBuild() {
        return nowAndBuild;
    }

    public int getManualFirebase() {
        return manualFirebase;
    }

    public int getManualYoutube() {
        return manualYoutube;
    }

    public int getManualGoogleLogin() {
        return manualGoogleLogin;
    }
}
