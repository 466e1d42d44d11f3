package com.mingle.inbox.model.eventbus.net;

/**
 * The result of marking a conversation seen.
 */
public class InboxMarkConversationAsSeenEvent extends InboxBaseEvent {
    /**
     * Names the conversation of the conversations/{conversation_id}/seen call this event reports.
     */
    private int conversationId;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
