package com.mingle.inbox.model.eventbus.pusher;

/**
 * A message was deleted from a conversation (pushed).
 */
public class InboxMessageDeletedEvent {
    private int conversationId;
    /**
     * Message ids are long while conversation ids are int, as in the API paths.
     */
    private long messageId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
