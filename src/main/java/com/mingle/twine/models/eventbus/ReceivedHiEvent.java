package com.mingle.twine.models.eventbus;

/**
 * Posted when someone said hi to the signed-in user; notificationId is its row in the phone's
 * database. The user's name and avatar and the type are not read, so their setters (called by
 * PusherManager) keep nothing.
 */
public class ReceivedHiEvent {
    private Long notificationId;
    private int userId;
    private String message;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserName(String userName) {
    }

    public void setAvatar(String avatar) {
    }

    public void setType(String type) {
    }
}
