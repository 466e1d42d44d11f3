package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.response.CanSendMessageResponse;

/**
 * Whether a message can be sent to a user: the answer, or the throwable of a failed request.
 */
public class InboxCanSendMessageEvent extends InboxBaseEvent {
    private int receiverId;
    /**
     * Null unless set, as after a failed request, so check it before calling isCanSend.
     */
    private CanSendMessageResponse response;
    /**
     * This throwable is a separate field from the base error.
     */
    private Throwable throwable;

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public CanSendMessageResponse getResponse() {
        return response;
    }

    public void setResponse(CanSendMessageResponse response) {
        this.response = response;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
