/*
 * Holds one photo's fields. The two static helpers read a url from a photo that may be null and
 * return null instead of throwing.
 */
package com.mingle.twine.models;

/**
 * A photo of a user's profile.
 */
public class UserPhoto implements UserMedia {
    private int id;
    private String url;
    private String thumbnail_url;
    private String location;
    private String status;

    public static String getUrl(UserPhoto photo) {
        return photo != null ? photo.url : null;
    }

    public static String thumbnailUrlOf(UserPhoto photo) {
        return photo != null ? photo.thumbnail_url : null;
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

    /**
     * status is the only field with a setter, so it alone can change after the object is built.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
