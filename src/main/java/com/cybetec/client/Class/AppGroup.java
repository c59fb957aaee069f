/*
 * Gson maps one group reply onto these fields; only name and moderation can be changed after
 * parsing, through their setters, while id, appId, userCount and isDefault are read-only.
 */
package com.cybetec.client.Class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user group of an app. A group made with only a name (no app id) stands for the
 * "new group" form.
 */
public class AppGroup {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("app_id")
    private Long appId;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Starts at 0, so a group made by either constructor, or parsed from a reply without
     * user_count, reports no users instead of null.
     */
    @Expose
    @SerializedName("user_count")
    private Integer userCount = 0;
    @Expose
    @SerializedName("moderation")
    private boolean moderation;
    @Expose
    @SerializedName("is_default")
    private boolean isDefault;

    public AppGroup() {
    }

    /**
     * id and appId stay null and both booleans false until set.
     */
    public AppGroup(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public boolean isModeration() {
        return moderation;
    }

    public void setModeration(boolean moderation) {
        this.moderation = moderation;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
