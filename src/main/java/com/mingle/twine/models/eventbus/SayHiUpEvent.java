package com.mingle.twine.models.eventbus;

import android.view.MotionEvent;

/**
 * Posted when a press on the say-hi button ends (lifted or cancelled); it carries its last touch
 * event.
 */
public class SayHiUpEvent {
    /**
     * Holds the MotionEvent itself, not a copy made with MotionEvent.obtain.
     */
    private final MotionEvent event;

    public SayHiUpEvent(MotionEvent event) {
        this.event = event;
    }

    public MotionEvent getEvent() {
        return event;
    }
}
