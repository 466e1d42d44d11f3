package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * A page of feed users (my favorite people, my fans, viewed by users).
 */
public class FeedUserResponse implements Serializable {
}
