/* Stand-in for the ad library's creative background: plain Gson data, image id ("0" for none) and colour. */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Background {
    @Expose
    @SerializedName("image_id")
    private String imageId;
    @Expose
    @SerializedName("color")
    private String color;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
