package com.mingle.inbox.model.eventbus.net;

/**
 * One page of the load of all older conversations was loaded.
 */
public class InboxGetAllOlderConversationsEvent extends InboxBaseEvent {
}
