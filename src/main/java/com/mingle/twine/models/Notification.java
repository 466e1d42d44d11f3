package com.mingle.twine.models;

import java.io.Serializable;

/**
 * An item of the notifications list kept in the phone's database: a message and what it is about
 * (who said hi, or the kind of notice).
 */
public class Notification implements Serializable {
    private long id;
    private long created_at;
    private long updated_at;
    private String message;
    /**
     * Info is abstract and Serializable, so the held HiInfo or NotificationInfo serializes along
     * with the notification.
     */
    private Info info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /** What a notification is about; type names its kind ("hi", "like", "media_rejected"). */
    public abstract static class Info implements Serializable {
        /**
         * Final, and set by the subclass constructor. HiInfo always passes TYPE, while
         * NotificationInfo passes whatever it is given.
         */
        private final String type;

        protected Info(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Someone said hi. */
    public static class HiInfo extends Info {
        /**
         * getType alone does not single out a HiInfo, because a NotificationInfo can carry any
         * type string. Check the class before reading user fields.
         */
        public static final String TYPE = "hi";
        /**
         * The user fields are final and fixed at construction. HiInfo has no setters.
         */
        private final int user_id;
        private final String user_name;
        private final String avatar;

        public HiInfo(int userId, String userName, String avatar) {
            super(TYPE);
            this.user_id = userId;
            this.user_name = userName;
            this.avatar = avatar;
        }

        public int getUserId() {
            return user_id;
        }

        public String getUserName() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /** A notice of the given type, with nothing more to it than its message. */
    public static class NotificationInfo extends Info {
        public NotificationInfo(String type) {
            super(type);
        }
    }
}
