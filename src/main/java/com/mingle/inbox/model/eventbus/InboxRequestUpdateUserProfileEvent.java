/*
 * Carries a request for inbox user profiles. Type picks the case, conversationId or
 * conversationIds names the conversations, and userIds lists the users. eventDone is a plain flag
 * that any holder can read and set.
 */
package com.mingle.inbox.model.eventbus;

import java.util.ArrayList;

/**
 * Asks the app for the profiles of these inbox users; it answers with ConversationManager's
 * updateUsersInConversation (one conversation) or updateUsersInConversations (a list).
 */
public class InboxRequestUpdateUserProfileEvent {
    private Type type;
    private int conversationId;
    private boolean eventDone;
    /**
     * Both lists are stored and returned as the same objects, not copies, so a change made through
     * one holder shows to every other; both stay null until set.
     */
    private ArrayList<Integer> userIds;
    private ArrayList<Integer> conversationIds;

    public enum Type {
        SINGLE_CONVERSATION, LIST_OF_CONVERSATIONS
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public boolean isEventDone() {
        return eventDone;
    }

    public void setEventDone(boolean eventDone) {
        this.eventDone = eventDone;
    }

    public ArrayList<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<Integer> getConversationIds() {
        return conversationIds;
    }

    public void setConversationIds(ArrayList<Integer> conversationIds) {
        this.conversationIds = conversationIds;
    }
}
