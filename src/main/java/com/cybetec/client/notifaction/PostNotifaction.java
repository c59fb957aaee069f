package com.cybetec.client.notifaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What happened on a post: type 1 is a new comment. Also the "extra" of a new_comment push.
 */
public class PostNotifaction {

    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("app_id")
    private Long appId;
    @Expose
    @SerializedName("post_id")
    private Long postId;
    @Expose
    @SerializedName("item_id")
    private Long itemId;
    @Expose
    @SerializedName("other_id")
    private Long otherId;
    @Expose
    @SerializedName("comment")
    private Comment comment;

    public int getType() {
        return type;
    }

    public Long getAppId() {
        return appId;
    }

    public Long getPostId() {
        return postId;
    }

    public Long getItemId() {
        return itemId;
    }

    public Long getOtherId() {
        return otherId;
    }

    public Comment getComment() {
        return comment;
    }
}
