/*
 * Wraps the author's Profil under a post's header key; it is null when the reply omits profil.
 */
package com.cybetec.client.PostClasss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.NewClass.Profil;

/**
 * Who wrote a post.
 */
public class PostHeader {

    @Expose
    @SerializedName("profil")
    private Profil profil;

    public Profil getProfil() {
        return profil;
    }
}
