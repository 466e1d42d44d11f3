/*
 * Read-only model of a system notification: a message, extra info, a reload-user-info flag and
 * silent notification text. It has no setters, so its fields are filled from outside these
 * methods.
 */
package com.mingle.twine.models;

import com.mingle.twine.models.response.SystemNotificationExtraInfo;

public class SystemNotification {
    /**
     * Notification kind names, kept as string constants for callers to compare against.
     */
    public static final String TYPE_SALE_EVENT = "sale_event";
    public static final String TYPE_LUCKY_SPIN_PUSH = "lucky_spin_push";
    public static final String TYPE_PUSH_SYSTEM = "push_system";
    public static final String TYPE_MATCHED = "matched";
    public static final String TYPE_MEDIA_REJECTED = "media_rejected";
    public static final String TYPE_MEDIA_APPROVED = "media_approved";
    public static final String TYPE_POWER_ACCOUNT = "power_account";
    public static final String TYPE_DISCOUNT_PACKAGE = "discount_package";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_HI = "hi";
    public static final String TYPE_REWARD_VIDEO = "reward_video";
    public static final String TYPE_CREDIT = "credit";
    private SystemNotificationExtraInfo extra_info;
    private String message;
    private boolean reload_user_info;
    private String silent_notification;

    public SystemNotificationExtraInfo getExtraInfo() {
        return extra_info;
    }

    public String getMessage() {
        return message;
    }

    public String getSilentNotification() {
        return silent_notification;
    }

    public boolean isReloadUserInfo() {
        return reload_user_info;
    }
}
