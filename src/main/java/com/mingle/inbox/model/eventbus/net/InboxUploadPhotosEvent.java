package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

/**
 * The result of uploading the photo of a message.
 */
public class InboxUploadPhotosEvent extends InboxBaseEvent {
    private int conversationId;
    /**
     * The message the photo belongs to; conversationId names its conversation.
     */
    private InboxMessage message;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessage(InboxMessage message) {
        this.message = message;
    }
}
