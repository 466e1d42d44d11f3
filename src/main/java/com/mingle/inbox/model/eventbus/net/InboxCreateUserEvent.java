package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.response.CreateUserResponse;

/**
 * The inbox user of the signed-in app user was created.
 */
public class InboxCreateUserEvent extends InboxBaseEvent {
    /**
     * Holds the new inbox user id; null unless set, as after a failure.
     */
    private CreateUserResponse response;

    public CreateUserResponse getResponse() {
        return response;
    }

    public void setResponse(CreateUserResponse response) {
        this.response = response;
    }
}
