package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.Charm;

/**
 * Posted when the signed-in user received a charm (after it is stored on the phone); it carries
 * the charm.
 */
public class ReceivedCharmEvent {
    /**
     * Holds the Charm object passed in, not a copy, so later changes to it show here.
     */
    private Charm charm;

    public Charm getCharm() {
        return charm;
    }

    public void setCharm(Charm charm) {
        this.charm = charm;
    }
}
