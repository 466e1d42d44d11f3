package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of PUT /v5/users/{id}/change_email_password.
 */
public class SetPasswordRespone implements Serializable {
}
