package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user's looking-for gender has been saved.
 */
public class UpdateLookingForGenderEvent {
}
