package com.mingle.inbox.model.eventbus.net;

/**
 * The profiles of several conversations were updated.
 */
public class InboxUpdateProfileForConversationsEvent extends InboxBaseEvent {
}
