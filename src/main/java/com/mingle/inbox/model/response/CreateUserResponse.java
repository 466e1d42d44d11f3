package com.mingle.inbox.model.response;

/**
 * The inbox user made for an app user.
 */
public class CreateUserResponse {
    private int user_id;

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }
}
