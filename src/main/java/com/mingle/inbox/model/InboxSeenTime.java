package com.mingle.inbox.model;

/**
 * When one member of a conversation last saw it, and how many messages they have viewed there.
 */
public class InboxSeenTime {
    /**
     * An inbox user id, matched against InboxUser.getId by InboxConversation.
     */
    private int user_id;
    private String seen_at;
    private int viewed_count;
    private long last_seen_message_id;

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public String getSeenAt() {
        return seen_at;
    }

    public void setSeenAt(String seenAt) {
        this.seen_at = seenAt;
    }

    /**
     * 0 when the server sends no count.
     */
    public int getViewedCount() {
        return viewed_count;
    }

    /** The newest own message this member has seen (worked out on the phone). */
    public void setLastSeenMessageId(long lastSeenMessageId) {
        this.last_seen_message_id = lastSeenMessageId;
    }
}
