package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of PUT /v5/users/{user_id}/update_feed_search_hidden.
 */
public class UpdateFeedSearchHidden implements Serializable {
}
