package com.cybetec.client.new_post.Conteiner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * What a container shows: the posts of the chosen ids (categories, or the target menu of a menu
 * container), sorted by sortBy (0 date_desc .. 7 last_update), in one of ConType's view types.
 * type is the kind code it was made with (51 time line, 11 time line container, 21 menu
 * container, 31 rss container).
 */
public class Container {

    @Expose
    @SerializedName("type")
    private int type = 0;

    @Expose
    @SerializedName("view_type")
    private String viewType;

    @Expose
    @SerializedName("admin")
    private boolean admin = false;

    @Expose
    @SerializedName("user")
    private boolean user = false;

    @Expose
    @SerializedName("sort_by")
    private int sortBy = 0;

    @Expose
    @SerializedName("ids")
    private List<Long> ids = new ArrayList<>();

    @Expose
    @SerializedName("names")
    private List<String> names = new ArrayList<>();

    @Expose
    @SerializedName("item_types")
    private int itemTypes = 0;

    @Expose
    @SerializedName("item_filter")
    private boolean itemFilter = false;

    public Container() {
    }

    public Container(int type) {
        this.type = type;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public int getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(int itemTypes) {
        this.itemTypes = itemTypes;
    }

    public boolean getItemFilter() {
        return itemFilter;
    }

    public void setItemFilter(boolean itemFilter) {
        this.itemFilter = itemFilter;
    }
}
