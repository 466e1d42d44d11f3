package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of POST /v5/users and /v5/users/register_with_google.
 */
public class Register implements Serializable {
}
