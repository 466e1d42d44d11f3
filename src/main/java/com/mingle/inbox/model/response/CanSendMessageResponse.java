package com.mingle.inbox.model.response;

/**
 * Whether this user may send a message to a receiver, and why not when not.
 */
public class CanSendMessageResponse {
    private boolean can_send;
    /**
     * Gson fills both from the JSON keys of the same names; reason explains a refusal.
     */
    private String reason;

    public boolean isCanSend() {
        return can_send;
    }

    public String getReason() {
        return reason;
    }
}
