package com.mingle.twine.models.eventbus;

import android.view.MotionEvent;

/**
 * Posted when a press on the say-hi button ends (lifted or cancelled).
 */
public class SayHiUpEvent {

    public SayHiUpEvent(MotionEvent event) {
    }
}
