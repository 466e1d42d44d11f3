package com.mingle.inbox.model.eventbus.pusher;

/**
 * A message was added to a conversation at insertIndex (-1: merged, not inserted).
 */
public class InboxMessageCreatedEvent {
    private int conversationId;
    /**
     * -1 means the message was merged into an existing one, so check it before using it as a list
     * position.
     */
    private int insertIndex;
    private boolean eventDone;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setInsertIndex(int insertIndex) {
        this.insertIndex = insertIndex;
    }

    public void setEventDone(boolean eventDone) {
        this.eventDone = eventDone;
    }
}
