package com.mingle.inbox.model.eventbus.net;

/**
 * The result of an inbox request: status "success", "failed" or "null" (no inbox session), and
 * the error of a failure.
 */
public class InboxBaseEvent {
    /**
     * status is the string "null" when there is no inbox session, not a null reference, so compare
     * it with equals.
     */
    private String status;
    private Throwable error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
