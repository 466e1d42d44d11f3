package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.Charm;

/**
 * Posted when the signed-in user received a charm (after it is stored on the phone). No one reads
 * the charm, so setCharm (called by PusherManager) keeps nothing.
 */
public class ReceivedCharmEvent {

    public void setCharm(Charm charm) {
    }
}
