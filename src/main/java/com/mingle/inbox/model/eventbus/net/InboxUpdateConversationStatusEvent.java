package com.mingle.inbox.model.eventbus.net;

/**
 * The result of marking a conversation read.
 */
public class InboxUpdateConversationStatusEvent extends InboxBaseEvent {
    /**
     * Names the conversation of the PUT conversations/{conversation_id}/status call.
     */
    private int conversationId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
