package com.cybetec.client.conversations.Messages;

import com.cybetec.client.NewClass.Profil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation, as getMessages lists it and the "message" push carries it.
 */
public class GetMessage {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("con_id")
    private Long conId;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * The sender.
     */
    @Expose
    @SerializedName("profil")
    private Profil profil;

    public Long getId() {
        return id;
    }

    public Long getConId() {
        return conId;
    }

    public String getMessage() {
        return message;
    }

    public Profil getProfil() {
        return profil;
    }
}
