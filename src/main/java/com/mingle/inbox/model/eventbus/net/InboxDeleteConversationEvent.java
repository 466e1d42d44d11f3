/*
 * Adds the id of the deleted conversation and the conversation object itself to the base status
 * and error; this class sets both and exposes no getter for either.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;

/**
 * The result of deleting a conversation.
 */
public class InboxDeleteConversationEvent extends InboxBaseEvent {
    private int conversationId;
    private InboxConversation conversation;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }
}
