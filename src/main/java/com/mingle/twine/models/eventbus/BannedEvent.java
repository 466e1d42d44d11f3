package com.mingle.twine.models.eventbus;

/**
 * Posted when the server has banned the signed-in user's account.
 */
public class BannedEvent {
}
