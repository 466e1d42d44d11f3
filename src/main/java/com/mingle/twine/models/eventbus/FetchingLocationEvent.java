package com.mingle.twine.models.eventbus;

/**
 * Posted when the app starts fetching the phone's location (true) and when it is done (false). No
 * one reads the value, so it is not kept.
 */
public class FetchingLocationEvent {

    public FetchingLocationEvent(boolean fetching) {
    }
}
