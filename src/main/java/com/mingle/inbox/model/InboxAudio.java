package com.mingle.inbox.model;

/**
 * The voice recording of a chat message.
 */
public class InboxAudio {
    /**
     * Has no setter here; it is filled when the message is read.
     */
    private String name;

    public String getName() {
        return name;
    }
}
