package com.mingle.inbox.model.response;

import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxSeenTime;

import java.util.ArrayList;

/**
 * A page of a conversation's messages with its members' seen times.
 */
public class GetMessagesResponse {
    /**
     * Gson leaves either list null when its key is missing from the reply, so check before
     * iterating.
     */
    private ArrayList<InboxMessage> messages;
    private ArrayList<InboxSeenTime> seen_times;

    public ArrayList<InboxMessage> getMessages() {
        return messages;
    }

    public ArrayList<InboxSeenTime> getSeenTimes() {
        return seen_times;
    }
}
