package com.mingle.twine.models.eventbus;

/**
 * Posted when a discount or reward of the signed-in user was added or replaced.
 */
public class DiscountRewardEvent {
}
