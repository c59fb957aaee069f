package com.cybetec.client.explore_apps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.NewClass.App;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of getFollowApps: how many apps the user follows and apps to follow.
 */
public class FollowApp {

    @Expose
    @SerializedName("follow_count")
    private int followCount;
    @Expose
    @SerializedName("app_list")
    private List<App> appList = new ArrayList<>();

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public List<App> getAppList() {
        return appList;
    }
}
