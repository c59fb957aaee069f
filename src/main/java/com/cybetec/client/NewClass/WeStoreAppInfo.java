/*
 * Filled by Gson from the we_store_app_info part of AppControl; all fields are read-only and every
 * string stays null when its key is missing.
 */
package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The built APK of an app in the We-Store: its file, version and the links to the app, its store
 * page and the APK file.
 */
public class WeStoreAppInfo {

    @Expose
    @SerializedName("file_name")
    private String fileName;
    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * code is a boxed Integer with no default, so it is null when absent and must be checked
     * before unboxing.
     */
    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("apk_file_url")
    private String apkFileUrl;
    @Expose
    @SerializedName("store_url")
    private String storeUrl;
    @Expose
    @SerializedName("app_url")
    private String appUrl;
    /**
     * False unless the reply sets apk_is_public, since this boolean has no initializer.
     */
    @Expose
    @SerializedName("apk_is_public")
    private boolean apkIsPublic;

    public String getFileName() {
        return fileName;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public boolean isApkIsPublic() {
        return apkIsPublic;
    }
}
