/*
 * Adds the user ids on both sides and the id of the conversation that was left to the base status
 * and error; this class only sets all three.
 */
package com.mingle.inbox.model.eventbus.net;

/**
 * The result of leaving a conversation.
 */
public class InboxLeaveConversationEvent extends InboxBaseEvent {
    private int userId;
    private int otherUserId;
    private int conversationId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
