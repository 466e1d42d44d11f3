package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user's power account has changed.
 */
public class UserPowerAccountUpdatedEvent {
}
