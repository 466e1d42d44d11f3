/*
 * Holds a pushed seen notice: the conversation, the member and the seen time, kept as the string
 * it arrived in. Unlike the net events, it has no status or error.
 */
package com.mingle.inbox.model.eventbus.pusher;

/**
 * A member saw a conversation (pushed).
 */
public class InboxConversationSeenEvent {
    private int conversationId;
    private int userId;
    private String seenAt;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSeenAt(String seenAt) {
        this.seenAt = seenAt;
    }
}
