package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/users/{user_id}/news_from_last_login.
 */
public class NewsFromLastLogin implements Serializable {
}
