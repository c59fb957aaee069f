/* Stand-in for the ad library's ad creative (Ad.getAdContent): plain Gson data. */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdContent {
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("content")
    private Content content;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Content getContent() {
        return content;
    }
}
