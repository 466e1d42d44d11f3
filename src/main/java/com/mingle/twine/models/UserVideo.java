package com.mingle.twine.models;

/**
 * A video of a user's profile; url is the video itself, thumbnail_url a still image of it.
 */
public class UserVideo implements UserMedia {
    /**
     * The fields match UserPhoto's, but neither class extends the other. Shared handling has to go
     * through UserMedia or separate branches.
     */
    private int id;
    private String url;
    private String thumbnail_url;
    private String location;
    private String status;

    /**
     * A null video gives null instead of throwing. thumbnail_url is read only through
     * thumbnailUrlOf.
     */
    public static String getUrl(UserVideo video) {
        return video != null ? video.url : null;
    }

    public static String thumbnailUrlOf(UserVideo video) {
        return video != null ? video.thumbnail_url : null;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
