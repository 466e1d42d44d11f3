package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A photo or a video of a user's profile.
 */
public interface UserMedia extends Serializable {
}
