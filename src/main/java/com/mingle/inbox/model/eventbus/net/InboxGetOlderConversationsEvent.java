package com.mingle.inbox.model.eventbus.net;

/**
 * A page of older conversations was loaded.
 */
public class InboxGetOlderConversationsEvent extends InboxBaseEvent {
}
