package com.mingle.inbox.model;

/**
 * A user of the chat inbox. The id is the inbox user id (not the app's user id); the inbox server
 * knows only the id, and the profile fields come from the app's API.
 */
public class InboxUser {
    /**
     * Matched against InboxSeenTime user ids and message receiver ids.
     */
    private int id;
    private String name;
    /**
     * Kept as the server's string and not checked against a fixed set.
     */
    private String online_status;
    /**
     * Kept as the server's string, not parsed here.
     */
    private String last_active_at;
    private boolean verified;
    private int profile_photo_id;
    private String profile_photo_url;
    private long last_updated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnlineStatus() {
        return online_status;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.online_status = onlineStatus;
    }

    public String getLastActiveAt() {
        return last_active_at;
    }

    public void setLastActiveAt(String lastActiveAt) {
        this.last_active_at = lastActiveAt;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getProfilePhotoId() {
        return profile_photo_id;
    }

    public void setProfilePhotoId(int profilePhotoId) {
        this.profile_photo_id = profilePhotoId;
    }

    public String getProfilePhotoUrl() {
        return profile_photo_url;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profile_photo_url = profilePhotoUrl;
    }

    public void setLastUpdated(long lastUpdated) {
        this.last_updated = lastUpdated;
    }
}
