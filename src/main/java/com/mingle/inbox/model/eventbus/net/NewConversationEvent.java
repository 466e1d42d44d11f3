package com.mingle.inbox.model.eventbus.net;

/**
 * A conversation new to this phone was fetched.
 */
public class NewConversationEvent extends InboxBaseEvent {
    private int conversationId;

    /**
     * The id is fixed at construction; status and error come from the base setters.
     */
    public NewConversationEvent(int conversationId) {
        this.conversationId = conversationId;
    }
}
