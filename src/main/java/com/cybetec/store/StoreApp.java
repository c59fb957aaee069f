package com.cybetec.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app of the store, as StoreUrl.getApps lists it.
 */
public class StoreApp {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("info")
    @Expose
    private String info;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("cover")
    @Expose
    private String cover;

    @SerializedName("package")
    @Expose
    private String packageName;

    @SerializedName("version_code")
    @Expose
    private int versionCode;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public String getCover() {
        return cover;
    }

    public String getPackage() {
        return packageName;
    }

    /**
     * True when the store has a newer version than the installed versionCode.
     */
    public boolean isNewVersion(int installedVersionCode) {
        return versionCode > installedVersionCode;
    }
}
