package com.cybetec.client.main_view.Class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of an app. System menus ("header_tab", "right_tab") cannot be deleted.
 */
public class AppMenu {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("system")
    private boolean system = false;

    @Expose
    @SerializedName("tab_count")
    private int tabCount = 0;

    @Expose
    @SerializedName("tabs")
    private List<Tab> tabs = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSystem() {
        return system;
    }

    public int getTabCount() {
        return tabCount;
    }

    public List<Tab> getTabs() {
        return tabs;
    }
}
