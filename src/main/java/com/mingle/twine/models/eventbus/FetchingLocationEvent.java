package com.mingle.twine.models.eventbus;

/**
 * Posted when the app starts fetching the phone's location (true) and when it is done (false); it
 * carries that value.
 */
public class FetchingLocationEvent {
    /**
     * Final, so each change of state needs a new event.
     */
    private final boolean fetching;

    public FetchingLocationEvent(boolean fetching) {
        this.fetching = fetching;
    }

    public boolean isFetching() {
        return fetching;
    }
}
