package com.mingle.twine.models;

/**
 * A video of the video feed, with the user who posted it.
 */
public class FeedVideo extends UserVideo {
    /**
     * No default is put in its place, so getUser may return null.
     */
    private VideoUser user;

    public VideoUser getUser() {
        return user;
    }
}
