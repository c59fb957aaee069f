package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, stored as JSON in Shared under Key.WE_USER.
 */
public class User {

    @Expose
    @SerializedName("id")
    private Long id = 0L;
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * The profile the user acts as in the current app, or null.
     */
    @Expose
    @SerializedName("profil")
    private Profil profil;

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Profil getProfil() {
        return profil;
    }
}
