package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of the verify_facebook and verify_google requests.
 */
public class VerifyAccount implements Serializable {
}
