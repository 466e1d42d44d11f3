package com.mingle.inbox.model.eventbus;

/**
 * Posted when the count of unread conversations may have changed (read it from the inbox).
 */
public class InboxUnreadMessagesCountChangedEvent {
}
