/*
 * Gson builds it from a version reply; it has getters only, so a version is not changed here once
 * parsed.
 */
package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One built (or to be built) version of an app. statu is a StaAppVersion code.
 */
public class AppVersion {

    /**
     * Defaults to 0L when the reply lacks version_id, so callers get 0 instead of null; code, an
     * Integer with no default, can be null.
     */
    @Expose
    @SerializedName("version_id")
    private Long versionId = 0L;
    @Expose
    @SerializedName("statu")
    private int statu;
    @Expose
    @SerializedName("code")
    private Integer code;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("in_store")
    private boolean inStore;

    public Long getVersionId() {
        return versionId;
    }

    public int getStatu() {
        return statu;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean getInStore() {
        return inStore;
    }
}
