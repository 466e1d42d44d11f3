package com.mingle.twine.models.eventbus;

/**
 * Posted when someone liked the signed-in user. No one reads its values, so its setters (called by
 * PusherManager) keep nothing.
 */
public class NewFanNotificationEvent {

    public void setNotificationId(Long notificationId) {
    }

    public void setMessage(String message) {
    }
}
