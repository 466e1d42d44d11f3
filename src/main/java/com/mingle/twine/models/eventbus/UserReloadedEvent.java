package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user has been reloaded from the server.
 */
public class UserReloadedEvent {
}
