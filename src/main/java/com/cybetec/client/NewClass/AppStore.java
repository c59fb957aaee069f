package com.cybetec.client.NewClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where an app is published outside the We-Store.
 */
public class AppStore {

    @Expose
    @SerializedName("in_play_store")
    private boolean inPlayStore;

    public boolean inPlayStore() {
        return inPlayStore;
    }
}
