package com.mingle.inbox.model;

/**
 * The video of a chat message: [name].mp4 with its thumbnail [name].jpg.
 */
public class InboxVideo {
    /**
     * Stored without an extension.
     */
    private String name;

    public String getName() {
        return name;
    }
}
