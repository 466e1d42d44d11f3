package com.mingle.twine.models.eventbus;

/**
 * Posted when someone said hi to the signed-in user; notificationId is its row in the phone's
 * database. It also carries the message, the user's id, name and avatar, and the type.
 */
public class ReceivedHiEvent {
    /**
     * Boxed Long, so it stays null when no row was given. Unboxing it without a check throws.
     */
    private Long notificationId;
    /**
     * A primitive, unlike notificationId, so an unset user id reads as 0 and cannot be told from a
     * set 0.
     */
    private int userId;
    private String message;
    private String userName;
    private String avatar;
    private String type;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
