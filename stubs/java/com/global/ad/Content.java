/* Stand-in for the ad library's creative texts, button and background (AdContent.getContent): plain Gson data. */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {
    @Expose
    @SerializedName("text_1")
    private Text text1;
    @Expose
    @SerializedName("text_2")
    private Text text2;
    @Expose
    @SerializedName("text_3")
    private Text text3;
    @Expose
    @SerializedName("text_4")
    private Text text4;
    @Expose
    @SerializedName("ad_button")
    private AdButton adButton;
    @Expose
    @SerializedName("background")
    private Background background;

    public Text getText1() {
        return text1;
    }

    public Text getText2() {
        return text2;
    }

    public Text getText3() {
        return text3;
    }

    public Text getText4() {
        return text4;
    }

    public AdButton getAdButton() {
        return adButton;
    }

    public Background getBackground() {
        return background;
    }
}
