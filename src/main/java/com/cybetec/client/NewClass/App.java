/*
 * Gson fills each field from the matching key. Cfg.startClientActivity copies id, name, slug and
 * icon into AppCfg to make this the current app, and sends the whole object back out as JSON in
 * the app_data extra, so any field added here also travels in that extra. Of the fields, only id,
 * name, slug, icon and userFollowing have setters.
 */
package com.cybetec.client.NewClass;

import com.cybetec.cybetec.NewClass.Info;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An app made with the builder, as the server sends it.
 */
public class App {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("slug")
    private String slug;
    @Expose
    @SerializedName("slogan")
    private String slogan;
    /**
     * icon and cover are Long values, not URLs, and stay null when the reply carries no image.
     */
    @Expose
    @SerializedName("icon")
    private Long icon;
    @Expose
    @SerializedName("cover")
    private Long cover;
    @Expose
    @SerializedName("android_package")
    private String androidPackage;
    @Expose
    @SerializedName("in_play_store")
    private boolean inPlayStore;
    @Expose
    @SerializedName("sponsored")
    private boolean sponsored;
    /**
     * The only flag with a setter, so the follow state can be changed on this object without a new
     * reply.
     */
    @Expose
    @SerializedName("user_following")
    private boolean userFollowing;
    /**
     * Counts shown in the app rows; never null, so a reply without "info" shows zeros.
     */
    @Expose
    @SerializedName("info")
    private Info info = new Info();
    /**
     * The signed-in user's profiles in this app.
     */
    @Expose
    @SerializedName("profils")
    private List<Profil> profils = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlogan() {
        return slogan;
    }

    public Long getIcon() {
        return icon;
    }

    public void setIcon(Long icon) {
        this.icon = icon;
    }

    public Long getCover() {
        return cover;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public boolean getInPlayStore() {
        return inPlayStore;
    }

    public boolean getSponsored() {
        return sponsored;
    }

    public boolean getUserFollowing() {
        return userFollowing;
    }

    public void setUserFollowing(boolean userFollowing) {
        this.userFollowing = userFollowing;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing profiles through it
     * changes this App.
     */
    public List<Profil> getProfils() {
        return profils;
    }
}
