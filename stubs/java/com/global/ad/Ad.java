/* Stand-in for the ad library's ad model (com.global.ad.Ad): plain Gson data, only what AdDetailActivity reads and writes. */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("g_man")
    private boolean gMan;
    @Expose
    @SerializedName("g_woman")
    private boolean gWoman;
    @Expose
    @SerializedName("g_unknow")
    private boolean gUnknow;
    @Expose
    @SerializedName("countries")
    private List<Local> countries = new ArrayList<>();
    @Expose
    @SerializedName("languages")
    private List<Local> languages = new ArrayList<>();
    @Expose
    @SerializedName("day_limit")
    private double dayLimit;
    @Expose
    @SerializedName("banner_bit")
    private double bannerBit;
    @Expose
    @SerializedName("galery_bit")
    private double galeryBit;
    @Expose
    @SerializedName("time_line_bit")
    private double timeLineBit;
    @Expose
    @SerializedName("banner_show")
    private boolean bannerShow;
    @Expose
    @SerializedName("galery_show")
    private boolean galeryShow;
    @Expose
    @SerializedName("time_line_show")
    private boolean timeLineShow;
    @Expose
    @SerializedName("ad_content")
    private AdContent adContent;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getgMan() {
        return gMan;
    }

    public void setgMan(boolean gMan) {
        this.gMan = gMan;
    }

    public boolean getgWoman() {
        return gWoman;
    }

    public void setgWoman(boolean gWoman) {
        this.gWoman = gWoman;
    }

    public boolean getgUnknow() {
        return gUnknow;
    }

    public void setgUnknow(boolean gUnknow) {
        this.gUnknow = gUnknow;
    }

    public List<Local> getCountries() {
        return countries;
    }

    public List<Local> getLanguages() {
        return languages;
    }

    public double getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(double dayLimit) {
        this.dayLimit = dayLimit;
    }

    public double getBannerBit() {
        return bannerBit;
    }

    public void setBannerBit(double bannerBit) {
        this.bannerBit = bannerBit;
    }

    public double getGaleryBit() {
        return galeryBit;
    }

    public void setGaleryBit(double galeryBit) {
        this.galeryBit = galeryBit;
    }

    public double getTimeLineBit() {
        return timeLineBit;
    }

    public void setTimeLineBit(double timeLineBit) {
        this.timeLineBit = timeLineBit;
    }

    public boolean isBannerShow() {
        return bannerShow;
    }

    public void setBannerShow(boolean bannerShow) {
        this.bannerShow = bannerShow;
    }

    public boolean isGaleryShow() {
        return galeryShow;
    }

    public void setGaleryShow(boolean galeryShow) {
        this.galeryShow = galeryShow;
    }

    public boolean isTimeLineShow() {
        return timeLineShow;
    }

    public void setTimeLineShow(boolean timeLineShow) {
        this.timeLineShow = timeLineShow;
    }

    public AdContent getAdContent() {
        return adContent;
    }
}
