package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Result of the review of a verification photo (User.verification_result).
 */
public class VerificationResult implements Serializable {
    /**
     * Reads false when the JSON lacks approved.
     */
    private boolean approved;

    public boolean isApproved() {
        return approved;
    }
}
