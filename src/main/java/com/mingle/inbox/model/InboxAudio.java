package com.mingle.inbox.model;

import java.io.Serializable;

/**
 * The voice recording of a chat message.
 */
public class InboxAudio implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
