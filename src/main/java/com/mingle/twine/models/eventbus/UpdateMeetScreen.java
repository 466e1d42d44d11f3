package com.mingle.twine.models.eventbus;

/**
 * Posted when the signed-in user's search settings changed, so the meet screen shows them anew.
 */
public class UpdateMeetScreen {
}
