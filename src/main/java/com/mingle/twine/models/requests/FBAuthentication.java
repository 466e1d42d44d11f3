package com.mingle.twine.models.requests;

import java.io.Serializable;

/**
 * Body of POST /v5/authentication/login_with_facebook.
 */
public class FBAuthentication implements Serializable {
}
