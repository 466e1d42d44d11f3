/*
 * Adds the conversation id, the fetchingMore flag and the loaded messages to the base status and
 * error; this class only sets them.
 */
package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;
import java.util.ArrayList;

/**
 * The result of loading older messages of a conversation.
 */
public class InboxGetMoreMessageEvent extends InboxBaseEvent {
    private int conversationId;
    private boolean fetchingMore;
    /**
     * Stored as the list passed in, not a copy; null until setMessages is called.
     */
    private ArrayList<InboxMessage> messages;

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setFetchingMore(boolean fetchingMore) {
        this.fetchingMore = fetchingMore;
    }

    public void setMessages(ArrayList<InboxMessage> messages) {
        this.messages = messages;
    }
}
