package com.mingle.twine.models.response;

import com.mingle.twine.models.FeedVideo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of GET /v5/feed_videos: a page of videos and the number of the next page (none after the
 * last).
 */
public class VideoFeedResponse implements Serializable {
    private ArrayList<FeedVideo> videos;
    private Integer next_page;

    public ArrayList<FeedVideo> getVideos() {
        // Never returns null: a missing list comes back as a new empty list, so callers can add it
        // directly. Adding to that empty list does not change this response.
        return videos != null ? videos : new ArrayList<>();
    }

    /** 0 when this is the last page. */
    public int getNextPage() {
        return next_page != null ? next_page : 0;
    }
}
