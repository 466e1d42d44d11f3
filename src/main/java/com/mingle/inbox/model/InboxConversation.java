/*
 * Holds one conversation as read from the inbox server's JSON, with snake_case fields matching its
 * keys. Per-member read state lives in seen_times and is looked up by inbox user id through
 * findSeenTime, which getSeenAt and getViewedCount share. Setters store the given objects as they
 * are, so lists passed in stay shared with the caller. Identity rests on id alone, which has no
 * setter.
 */
package com.mingle.inbox.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A chat conversation as the signed-in inbox user sees it: its status ("read", "unread" or "left")
 * and new-message count are that user's. Two conversations are equal when their ids are.
 */
public class InboxConversation {
    /**
     * Sole basis of equals and hashCode.
     */
    private int id;
    private String name;
    private String conversation_type;
    private String status;
    private int new_message_count;
    /**
     * Timestamps are kept as the server's strings and parsed only where needed.
     */
    private String last_message_created_at;
    private String created_at;
    private String updated_at;
    /**
     * Free-form server values, so each value's type is whatever the JSON held.
     */
    private HashMap<String, Object> extras;
    private boolean unseen;
    private ArrayList<InboxUser> users;
    private ArrayList<InboxSeenTime> seen_times;
    /**
     * Starts empty, but a JSON null can still overwrite it, which getMessages repairs.
     */
    private ArrayList<InboxMessage> messages = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConversationType() {
        return conversation_type;
    }

    public void setConversationType(String conversationType) {
        this.conversation_type = conversationType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNewMessageCount() {
        return new_message_count;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.new_message_count = newMessageCount;
    }

    public String getLastMessageCreatedAt() {
        return last_message_created_at;
    }

    public void setLastMessageCreatedAt(String lastMessageCreatedAt) {
        this.last_message_created_at = lastMessageCreatedAt;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updated_at = updatedAt;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public void setUnseen(boolean unseen) {
        this.unseen = unseen;
    }

    public ArrayList<InboxUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<InboxUser> users) {
        this.users = users;
    }

    public ArrayList<InboxSeenTime> getSeenTimes() {
        return seen_times;
    }

    public void setSeenTimes(ArrayList<InboxSeenTime> seenTimes) {
        this.seen_times = seenTimes;
    }

    /** Never null: a conversation read without messages gets an empty list. */
    public ArrayList<InboxMessage> getMessages() {
        // Replaces a null with a list kept on the object, so items later added to the returned
        // list stay in this conversation.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // Returns the live list, not a copy, so callers' changes alter the conversation.
        return messages;
    }

    /** When this user last saw the conversation, or null. */
    public String getSeenAt(InboxUser user) {
        InboxSeenTime seenTime = findSeenTime(user);
        return seenTime != null ? seenTime.getSeenAt() : null;
    }

    /** How many messages this user has viewed here (0 when unknown). */
    public int getViewedCount(InboxUser user) {
        InboxSeenTime seenTime = findSeenTime(user);
        return seenTime != null ? seenTime.getViewedCount() : 0;
    }

    private InboxSeenTime findSeenTime(InboxUser user) {
        // A null user or absent seen_times gives no match, which the two callers turn into null
        // and 0.
        if (user != null && seen_times != null) {
            for (InboxSeenTime seenTime : seen_times) {
                // Null entries are skipped, and if a user appears twice the first entry wins.
                if (seenTime != null && seenTime.getUserId() == user.getId()) {
                    return seenTime;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Two copies of one conversation with different status or counts are equal, so list
        // lookups by a fresh copy find the stored one; null is never equal.
        return o instanceof InboxConversation && ((InboxConversation) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id as the hash, so it stays consistent with equals.
        return id;
    }
}
