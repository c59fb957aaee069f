/*
 * Gson fills a post from the JSON a push message or notification carries; the author's profile
 * sits one level down, in header.
 */
package com.cybetec.client.PostClasss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A post as push messages and notifications carry it. status 4 means waiting for moderation.
 */
public class Post {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("image_id")
    private Long imageId;
    /**
     * Defaults to 0 so a post read without status is not taken for one waiting on moderation (4).
     */
    @Expose
    @SerializedName("status")
    private Integer status = 0;
    @Expose
    @SerializedName("header")
    private PostHeader header;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Long getImageId() {
        return imageId;
    }

    public Integer getStatus() {
        return status;
    }

    public PostHeader getHeader() {
        return header;
    }
}
