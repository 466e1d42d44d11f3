package com.mingle.inbox.model.eventbus;

/**
 * Posted instead of a result when the inbox has no context or no signed-in inbox user.
 */
public class InboxNullEvent {
}
