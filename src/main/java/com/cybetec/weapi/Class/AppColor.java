package com.cybetec.weapi.Class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The nine colours of an app (or of a preset theme), each a "#RRGGBB" text.
 */
public class AppColor {

    @Expose
    @SerializedName("primary_color")
    private String primaryColor;
    @Expose
    @SerializedName("primary_dark")
    private String primaryDark;
    @Expose
    @SerializedName("accent")
    private String accent;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("footer_background")
    private String footerBackground;
    @Expose
    @SerializedName("footer_filter")
    private String footerFilter;
    @Expose
    @SerializedName("clickable_text")
    private String clickableText;
    @Expose
    @SerializedName("button_background")
    private String buttonBackground;
    @Expose
    @SerializedName("button_text")
    private String buttonText;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryDark() {
        return primaryDark;
    }

    public void setPrimaryDark(String primaryDark) {
        this.primaryDark = primaryDark;
    }

    public String getAccent() {
        return accent;
    }

    public void setAccent(String accent) {
        this.accent = accent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooterBackground() {
        return footerBackground;
    }

    public void setFooterBackground(String footerBackground) {
        this.footerBackground = footerBackground;
    }

    public String getFooterFilter() {
        return footerFilter;
    }

    public void setFooterFilter(String footerFilter) {
        this.footerFilter = footerFilter;
    }

    public String getClickableText() {
        return clickableText;
    }

    public void setClickableText(String clickableText) {
        this.clickableText = clickableText;
    }

    public String getButtonBackground() {
        return buttonBackground;
    }

    public void setButtonBackground(String buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
