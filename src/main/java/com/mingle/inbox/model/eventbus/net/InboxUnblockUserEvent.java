/*
 * Adds the two user ids of an unblock request to the base status and error; this class only sets
 * them and has no getters.
 */
package com.mingle.inbox.model.eventbus.net;

/**
 * The result of unblocking a user.
 */
public class InboxUnblockUserEvent extends InboxBaseEvent {
    private int userId;
    private int otherUserId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }
}
