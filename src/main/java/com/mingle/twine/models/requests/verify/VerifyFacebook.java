package com.mingle.twine.models.requests.verify;

import java.io.Serializable;

/**
 * Body of POST /v5/users/{user_id}/verify_facebook.
 */
public class VerifyFacebook implements Serializable {
}
