package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/feed_videos.
 */
public class VideoFeedResponse implements Serializable {
}
