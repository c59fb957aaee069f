package com.cybetec.client.main_view.Class;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content of a single post tab (type 5): the post id, 0 while none is chosen, and its title.
 */
public class PostTab {

    @Expose
    @SerializedName("id")
    private Long id = 0L;

    @Expose
    @SerializedName("title")
    private String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
