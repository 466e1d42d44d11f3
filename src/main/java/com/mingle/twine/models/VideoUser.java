package com.mingle.twine.models;

/**
 * The user who posted a video of the video feed.
 */
public class VideoUser extends FeedUser {
}
