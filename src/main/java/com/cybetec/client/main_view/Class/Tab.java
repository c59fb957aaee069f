package com.cybetec.client.main_view.Class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.new_post.Conteiner.Container;

/**
 * One tab of an app menu. Its content depends on the type: 1-4 container, 5 singular, 6 profil,
 * 7 site.
 */
public class Tab {

    @Expose
    @SerializedName("id")
    private Long id = 0L;

    @Expose
    @SerializedName("menu_id")
    private Long menuId;

    @Expose
    @SerializedName("type")
    private int type = 0;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image")
    private Long image;

    @Expose
    @SerializedName("position")
    private int position = 0;

    @Expose
    @SerializedName("container")
    private Container container;

    @Expose
    @SerializedName("site")
    private Site site;

    @Expose
    @SerializedName("singular")
    private PostTab singular;

    @Expose
    @SerializedName("profil")
    private Profil profil;

    public Long getId() {
        return id;
    }

    public Long getMenuId() {
        return menuId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Long getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Container getContainer() {
        return container;
    }

    public Site getSite() {
        return site;
    }

    public PostTab getSingular() {
        return singular;
    }

    public Profil getProfil() {
        return profil;
    }
}
