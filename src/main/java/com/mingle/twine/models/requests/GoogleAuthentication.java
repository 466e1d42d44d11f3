package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of POST /v5/authentication/login_with_google and /v5/users/{user_id}/verify_google.
 */
public class GoogleAuthentication implements Serializable {
}
