/*
 * Carries a combined notification summary read from JSON with Gson: three counters plus lists of
 * notifications and conversations. Each field is mapped to its JSON key by @SerializedName and
 * marked with @Expose.
 */
package com.cybetec.client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.conversations.GetUserConversation;
import com.cybetec.client.notifaction.Notifaction;

import java.util.ArrayList;
import java.util.List;

public class UserNotifactions {


    /**
     * The counters start at 0 and the lists start empty. A response that omits a key therefore
     * leaves these defaults in place rather than null.
     */
    @Expose
    @SerializedName("message_count")
    private Integer messageCount = 0;
    @Expose
    @SerializedName("notifaction_count")
    private Integer notifactionCount = 0;
    @Expose
    @SerializedName("moderation_list_count")
    private Integer moderationListCount = 0;
    @Expose
    @SerializedName("notifactions")
    private List<Notifaction> notifactions = new ArrayList<>();
    @Expose
    @SerializedName("conversations")
    private List<GetUserConversation> conversations = new ArrayList<>();

    /**
     * The counters are typed as Integer, not int. A setter call with null stores null, and
     * unboxing that value would throw.
     */
    public Integer getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(Integer messageCount) {
        this.messageCount = messageCount;
    }

    public Integer getNotifactionCount() {
        return notifactionCount;
    }

    public void setNotifactionCount(Integer notifactionCount) {
        this.notifactionCount = notifactionCount;
    }

    public Integer getModerationListCount() {
        return moderationListCount;
    }

    public void setModerationListCount(Integer moderationListCount) {
        this.moderationListCount = moderationListCount;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by the caller show up in this
     * object. Neither list has a setter.
     */
    public List<Notifaction> getNotifactions() {
        return notifactions;
    }



    public List<GetUserConversation> getConversations() {return conversations;}



}
