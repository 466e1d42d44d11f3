package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user's count of unread charms changed.
 */
public class UnreadCharmsCountChangedEvent {
}
