package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.InboxMessage;

/**
 * The result of reporting a flash message as read.
 */
public class InboxSendReadFlashMessageEvent extends InboxBaseEvent {
    /**
     * The message reported read through messages/{message_id}/read_flash.
     */
    private InboxMessage message;

    public void setMessage(InboxMessage message) {
        this.message = message;
    }
}
