package com.mingle.inbox.model.eventbus.net;

/**
 * A conversation was fetched again before its new message was broadcast.
 */
public class InboxGetNewConversationInfoEvent extends InboxBaseEvent {
}
