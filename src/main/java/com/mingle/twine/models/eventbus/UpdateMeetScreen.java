package com.mingle.twine.models.eventbus;

/**
 * Posted when the feed's filters have changed, so the meet screen reloads.
 */
public class UpdateMeetScreen {
}
