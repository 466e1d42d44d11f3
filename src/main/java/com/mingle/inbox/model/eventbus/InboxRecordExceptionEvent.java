package com.mingle.inbox.model.eventbus;

/**
 * Asks the app to log an exception of the inbox.
 */
public class InboxRecordExceptionEvent {
    /**
     * Null until setException is called; check it before logging.
     */
    private Exception exception;

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
