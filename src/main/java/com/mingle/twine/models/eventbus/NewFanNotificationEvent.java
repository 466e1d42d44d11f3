package com.mingle.twine.models.eventbus;

/**
 * Posted when someone liked the signed-in user; it carries the notification's row in the phone's
 * database and its message.
 */
public class NewFanNotificationEvent {
    /**
     * Boxed Long, so it is null until set. Unboxing it without a check throws.
     */
    private Long notificationId;
    private String message;

    public Long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
