package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The build and publish state of an app, as versionControl answers it: its current version, the
 * id of the newest version, the rights it has bought, the store links of its built APK and whether
 * it is on the Play Store.
 */
public class AppControl {

    @Expose
    @SerializedName("app_version")
    private AppVersion appVersion;
    @Expose
    @SerializedName("last_version_id")
    private Long lastVersionId = 0L;
    @Expose
    @SerializedName("app_right")
    private AppRight appRight;
    /**
     * Minutes a build takes on average; below 0 when there is no estimate yet.
     */
    @Expose
    @SerializedName("avarage_total_time")
    private long avarageTotalTime = -1;
    @Expose
    @SerializedName("get_a_new_version")
    private boolean getANewVersion;
    @Expose
    @SerializedName("we_store_app_info")
    private WeStoreAppInfo weStoreAppInfo;
    @Expose
    @SerializedName("package_name")
    private String packageName;
    @Expose
    @SerializedName("app_store")
    private AppStore appStore;

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public Long getLastVersionId() {
        return lastVersionId;
    }

    public AppRight getAppRight() {
        return appRight;
    }

    public long getAvarageTotalTime() {
        return avarageTotalTime;
    }

    public boolean getGetANewVersion() {
        return getANewVersion;
    }

    public WeStoreAppInfo getWeStoreAppInfo() {
        return weStoreAppInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public AppStore getAppStore() {
        return appStore;
    }
}
