package com.mingle.inbox.model.eventbus.net;

import com.mingle.inbox.model.response.CreateUserResponse;

/**
 * Posted when the signed-in user's inbox user has been made; status is "success" then.
 */
public class InboxCreateUserEvent {
    private CreateUserResponse response;
    private String status;

    public CreateUserResponse getResponse() {
        return response;
    }

    public void setResponse(CreateUserResponse response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
