package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A profile: who a user is inside one app (its type is one of the ProfilType codes).
 */
public class Profil {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("slogan")
    private String slogan;
    @Expose
    @SerializedName("avatar")
    private Long avatar;
    @Expose
    @SerializedName("type")
    private int type = ProfilType.USER;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlogan() {
        return slogan;
    }

    public Long getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }
}
