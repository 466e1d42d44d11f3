package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * The user's location (body of PUT /v5/users/{user_id}/update_location).
 */
public class TwineLocation implements Serializable {
}
