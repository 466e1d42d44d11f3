package com.mingle.inbox.model.eventbus;

/**
 * Posted when the conversations kept on the phone have been loaded.
 */
public class InboxLocalConversationsLoaded {
}
