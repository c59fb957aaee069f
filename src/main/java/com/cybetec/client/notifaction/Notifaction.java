package com.cybetec.client.notifaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.PostClasss.Post;

/**
 * One entry of the notifications list. type 1 is about a post (postNotifaction), 2 a friend
 * request and 3 an accepted friendship (profil), 5 a post shared by a friend (post).
 */
public class Notifaction {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("show")
    private boolean show;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("post_notifaction")
    private PostNotifaction postNotifaction;
    @Expose
    @SerializedName("profil")
    private Profil profil;
    @Expose
    @SerializedName("post")
    private Post post;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    public Long getId() {
        return id;
    }

    public boolean getShow() {
        return show;
    }

    public int getType() {
        return type;
    }

    public PostNotifaction getPostNotifaction() {
        return postNotifaction;
    }

    public Profil getProfil() {
        return profil;
    }

    public Post getPost() {
        return post;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
