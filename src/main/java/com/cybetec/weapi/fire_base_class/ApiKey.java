/*
 * Holds a single key string that Gson maps to and from the JSON field current_key.
 */
package com.cybetec.weapi.fire_base_class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiKey {
    @Expose
    @SerializedName("current_key")
    private String currentKey;

    public String getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }
}
