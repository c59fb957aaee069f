/*
 * Gson fills it from an app's configuration reply; each key is a string that stays null when the
 * reply omits it, and the services flag defaults to false.
 */
package com.cybetec.client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app's extra API keys (null when not set) and whether its google-services.json is stored.
 */
public class ExtraApi {

    @Expose
    @SerializedName("firebase_api_key")
    private String firebaseApiKey;
    @Expose
    @SerializedName("youtube_api_key")
    private String youtubeApiKey;
    @Expose
    @SerializedName("google_auth_key")
    private String googleAuthKey;
    @Expose
    @SerializedName("google_maps_api_key")
    private String googleMapApiKey;
    /**
     * The only field with a setter, so client code can mark the file as stored without parsing a
     * new reply.
     */
    @Expose
    @SerializedName("exists_google_services")
    private boolean existsGoogleServices;

    public String getFirebaseApiKey() {
        return firebaseApiKey;
    }

    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public String getGoogleAuthKey() {
        return googleAuthKey;
    }

    public String getGoogleMapApiKey() {
        return googleMapApiKey;
    }

    public boolean isExistsGoogleServices() {
        return existsGoogleServices;
    }

    public void setExistsGoogleServices(boolean existsGoogleServices) {
        this.existsGoogleServices = existsGoogleServices;
    }
}
