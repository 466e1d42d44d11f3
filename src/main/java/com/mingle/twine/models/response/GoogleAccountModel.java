package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of GET /v5/users/google_account.
 */
public class GoogleAccountModel implements Serializable {
}
