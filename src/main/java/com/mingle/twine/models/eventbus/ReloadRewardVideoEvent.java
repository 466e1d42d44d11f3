package com.mingle.twine.models.eventbus;

/**
 * Posted when the rewarded-video offer should be refreshed.
 */
public class ReloadRewardVideoEvent {
}
