package com.cybetec.client;

import com.cybetec.client.NewClass.App;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {"success":bool,"message":String,"data":...,"app":{App}}.
 */
public class Response {

    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private JsonElement data;
    @Expose
    @SerializedName("app")
    private App app;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The data as text: a plain value (e.g. a new image id) as is, anything else as JSON; null when
     * absent.
     */
    public String getData() {
        if (data == null || data.isJsonNull()) return null;
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public App getApp() {
        return app;
    }
}
