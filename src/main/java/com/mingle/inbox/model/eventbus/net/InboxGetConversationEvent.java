package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;

/**
 * The result of fetching the conversation with an inbox user.
 */
public class InboxGetConversationEvent extends InboxBaseEvent {
    /**
     * The other inbox user whose conversation was asked for, as in the
     * users/{inbox_user_id}/conversation path.
     */
    private int inboxUserId;
    private InboxConversation conversation;

    public void setInboxUserId(int inboxUserId) {
        this.inboxUserId = inboxUserId;
    }

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }
}
