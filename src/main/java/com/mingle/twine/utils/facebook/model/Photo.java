package com.mingle.twine.utils.facebook.model;

/**
 * A photo in a Facebook album.
 */
public class Photo {
    /**
     * The field names match the requested fields "id" and "picture".
     */
    private String id;
    /** The image's URL. */
    private String picture;

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }
}
