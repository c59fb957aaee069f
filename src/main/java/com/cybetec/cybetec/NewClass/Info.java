/*
 * Holds counts and two Android strings read from JSON by Gson, which maps each field from the key
 * in its @SerializedName annotation; @Expose keeps the field when Gson is set to skip unannotated
 * fields. Only vAndroid and userCount have setters, so the other values come only from parsing.
 */
package com.cybetec.cybetec.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info {

    @SerializedName("id_android")
    @Expose
    private String id_android;

    @SerializedName("v_android")
    @Expose
    private String vAndroid;

    @SerializedName("user_count")
    @Expose
    private Integer userCount;

    @SerializedName("post_count")
    @Expose
    private Integer postCount;

    @SerializedName("category_count")
    @Expose
    private Integer categoryCount;

    /**
     * Starts at 0, as does commentCount, so both read 0 rather than null when the JSON lacks the
     * key; the other counts stay null in that case.
     */
    @SerializedName("follower_count")
    @Expose
    private Integer followerCount = 0;

    @SerializedName("comment_count")
    @Expose
    private Integer commentCount = 0;


    public String getId_android() {
        return id_android;
    }

    public String getVAndroid() {
        return vAndroid;
    }

    public void setVAndroid(String vAndroid) {
        this.vAndroid = vAndroid;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public Integer getPostCount() {
        return postCount;
    }

    public Integer getCategoryCount() {
        return categoryCount;
    }

    public Integer getFollowerCount() {
        return followerCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }
}
