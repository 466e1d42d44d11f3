package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A profile label (tag) a user can pick (POST /v2/users/{user_id}/submit_labels).
 */
public class Label implements Serializable {
}
