package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user's credits changed.
 */
public class UserCreditsUpdatedEvent {
}
