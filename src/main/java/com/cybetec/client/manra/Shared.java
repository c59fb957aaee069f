package com.cybetec.client.manra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored key/value strings (one SharedPreferences file).
 */
public class Shared {
    private static final String NAME = "cybetec_shared";
    private final SharedPreferences preferences;

    public Shared(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when nothing is stored under the key.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
