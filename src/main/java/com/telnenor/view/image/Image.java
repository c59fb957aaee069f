package com.telnenor.view.image;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The two sizes of one image that ManraImage shows: small (blurred backdrop) and middle.
 */
public class Image {

    @SerializedName("small")
    @Expose
    private String small;

    @SerializedName("middle")
    @Expose
    private String middle;

    public String getSmall() {
        return small;
    }

    public String getMiddle() {
        return middle;
    }
}
