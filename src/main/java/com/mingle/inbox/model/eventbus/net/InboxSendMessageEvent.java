package com.mingle.inbox.model.eventbus.net;

/**
 * The result of sending a message (firstMessage: the first one to a user); a refused send
 * carries the server's error type.
 */
public class InboxSendMessageEvent extends InboxBaseEvent {
    private int conversationId;
    /**
     * Null unless the server refused the send; a failed request without a refusal leaves it null
     * too.
     */
    private String errorType;
    private boolean firstMessage;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setFirstMessage(boolean firstMessage) {
        this.firstMessage = firstMessage;
    }
}
