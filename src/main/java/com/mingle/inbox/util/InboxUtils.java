/*
 * Static helpers over the inbox model: they parse a pushed message, test unread status, sort
 * messages and conversations in place, and find conversations or members by id. The two sorts and
 * the two finders lock on the list object itself, so they agree with other code that synchronizes
 * on the same list. The member helpers skip null users and return an empty list rather than null.
 * getBroadcastUserIds and getPartnerUser are both built on getOtherUsers.
 */
package com.mingle.inbox.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.InboxUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lookups and orderings of conversations and messages.
 */
public class InboxUtils {
    /**
     * One Gson instance serves every parse; a built Gson is thread-safe, so concurrent calls can
     * share it.
     */
    private static final Gson GSON = new Gson();

    /** The message in a pushed JSON payload, or null when it is not one. */
    public static InboxMessage parseMessage(String json) {
        try {
            // A null or empty string makes Gson return null instead of throwing; malformed JSON
            // throws JsonParseException, or its subclass JsonSyntaxException, which becomes null
            // here.
            return GSON.fromJson(json, InboxMessage.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static boolean isUnread(InboxConversation conversation) {
        // The status is compared ignoring case, so UNREAD also counts; a null conversation or null
        // status is not unread.
        return conversation != null && "unread".equalsIgnoreCase(conversation.getStatus());
    }

    /** Ascending by id; messages not yet sent (id 0) stay last, in their order. */
    public static void sortMessages(ArrayList<InboxMessage> messages) {
        if (messages == null) {
            return;
        }
        synchronized (messages) {
            // Id 0 maps to Long.MAX_VALUE, so unsent messages sort after every real id, and
            // Collections.sort is stable, so they keep their relative order. For example, ids [0a,
            // 5, 0b, 3] become [3, 5, 0a, 0b]. Null entries go first.
            Collections.sort(messages, Comparator.nullsFirst(Comparator.comparingLong(
                    (InboxMessage message) -> message.getId() == 0 ? Long.MAX_VALUE : message.getId())));
        }
    }

    /** Newest last message first; conversations without messages go last. */
    public static void sortConversations(ArrayList<InboxConversation> conversations) {
        if (conversations == null) {
            return;
        }
        synchronized (conversations) {
            // Times are compared as strings in reverse order, which follows time order only when
            // all of them share one fixed-width format. A null time or a null conversation goes
            // last.
            Collections.sort(conversations, Comparator.nullsLast(Comparator.comparing(
                    InboxConversation::getLastMessageCreatedAt, Comparator.nullsLast(Comparator.<String>reverseOrder()))));
        }
    }

    /** The members other than this user: the ones a new message is pushed to. */
    public static ArrayList<Integer> getBroadcastUserIds(InboxConversation conversation, int userId) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (InboxUser user : getOtherUsers(conversation, userId)) {
            ids.add(user.getId());
        }
        return ids;
    }

    /** Every member, this user included: the receivers of a reply. */
    public static List<Integer> getRecipientIds(InboxConversation conversation) {
        List<Integer> ids = new ArrayList<>();
        if (conversation != null && conversation.getUsers() != null) {
            for (InboxUser user : conversation.getUsers()) {
                // Duplicates are skipped, so a user listed twice gives one id; ids keep the order
                // in which they first appear.
                if (user != null && !ids.contains(user.getId())) {
                    ids.add(user.getId());
                }
            }
        }
        return ids;
    }

    public static InboxConversation findConversationById(int conversationId, ArrayList<InboxConversation> conversations) {
        // conversations must not be null, because synchronizing on it needs an object; the sorts,
        // by contrast, return early on null.
        synchronized (conversations) {
            for (InboxConversation conversation : conversations) {
                if (conversation != null && conversation.getId() == conversationId) {
                    return conversation;
                }
            }
        }
        return null;
    }

    /** The first conversation that has this inbox user as a member. */
    public static InboxConversation findConversationByUserId(int userId, ArrayList<InboxConversation> conversations) {
        synchronized (conversations) {
            for (InboxConversation conversation : conversations) {
                // Any conversation containing the user matches, so with several matches the
                // earliest in list order wins, and that order depends on the last sort.
                if (conversation != null && getOwnUser(conversation, userId) != null) {
                    return conversation;
                }
            }
        }
        return null;
    }

    public static InboxUser getOwnUser(InboxConversation conversation, int userId) {
        if (conversation != null && conversation.getUsers() != null) {
            for (InboxUser user : conversation.getUsers()) {
                if (user != null && user.getId() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The first member other than this user. */
    public static InboxUser getPartnerUser(InboxConversation conversation, int userId) {
        ArrayList<InboxUser> others = getOtherUsers(conversation, userId);
        // When there is more than one other member, the order of getUsers decides which one is
        // returned.
        return others.isEmpty() ? null : others.get(0);
    }

    public static ArrayList<InboxUser> getOtherUsers(InboxConversation conversation, int userId) {
        ArrayList<InboxUser> others = new ArrayList<>();
        if (conversation != null && conversation.getUsers() != null) {
            for (InboxUser user : conversation.getUsers()) {
                // A conversation that holds only this user, or only null entries, gives an empty
                // list.
                if (user != null && user.getId() != userId) {
                    others.add(user);
                }
            }
        }
        return others;
    }
}
