/* Stand-in for the ad library's targeting entry (a country or language of an Ad): plain Gson data. */
package com.global.ad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Local {
    @Expose
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
