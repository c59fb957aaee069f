/*
 * Holds the on/off switches of one app's configuration reply, filled by Gson through the
 * SerializedName keys, and offers only getters, so the values stay as parsed.
 */
package com.cybetec.client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app's settings as getAppConfig answers them: each flag is true or false.
 */
public class AppConfig {

    /**
     * No field has an initializer, so a key missing from the reply leaves its flag false, the Java
     * default for boolean.
     */
    @Expose
    @SerializedName("forced_login")
    private boolean forcedLogin;
    @Expose
    @SerializedName("restricted_content")
    private boolean restrictedContent;
    @Expose
    @SerializedName("category_dialog")
    private boolean categoryDialog;
    @Expose
    @SerializedName("suggestion_show")
    private boolean suggestionShow;
    @Expose
    @SerializedName("footer_show")
    private boolean footerShow;
    @Expose
    @SerializedName("menus_show")
    private boolean menusShow;
    @Expose
    @SerializedName("ad_show")
    private boolean adShow;

    public boolean getForcedLogin() {
        return forcedLogin;
    }

    public boolean getRestrictedContent() {
        return restrictedContent;
    }

    public boolean getCategoryDialog() {
        return categoryDialog;
    }

    public boolean getSuggestionShow() {
        return suggestionShow;
    }

    public boolean getFooterShow() {
        return footerShow;
    }

    public boolean getMenusShow() {
        return menusShow;
    }

    public boolean getAdShow() {
        return adShow;
    }
}
