package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxUser;
import java.util.ArrayList;

/**
 * The profiles of one conversation were updated (or the conversation was not found).
 */
public class InboxUpdateProfileForConversationEvent extends InboxBaseEvent {
    /**
     * Null when the conversation was not found, so check it before reading users.
     */
    private InboxConversation conversation;
    private ArrayList<InboxUser> users;

    public void setConversation(InboxConversation conversation) {
        this.conversation = conversation;
    }

    public void setUsers(ArrayList<InboxUser> users) {
        this.users = users;
    }
}
