package com.mingle.inbox.model;

import java.io.Serializable;

/**
 * The video of a chat message: [name].mp4 with its thumbnail [name].jpg.
 */
public class InboxVideo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
