package com.cybetec.client.notifaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.NewClass.Profil;

/**
 * The comment a PostNotifaction is about.
 */
public class Comment {

    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("profil")
    private Profil profil;
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public String getText() {
        return text;
    }

    public Profil getProfil() {
        return profil;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
