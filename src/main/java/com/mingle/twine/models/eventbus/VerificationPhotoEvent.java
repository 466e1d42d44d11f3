package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.response.VerificationResult;

/**
 * Posted when the review of the signed-in user's verification photo is done; it carries whether
 * the user is verified, the review's result and its message.
 */
public class VerificationPhotoEvent {
    private final boolean verified;
    private final VerificationResult verificationResult;
    private final String message;

    /**
     * verified is given apart from verificationResult, and nothing here checks that the two agree.
     * Null arguments are stored as they are.
     */
    public VerificationPhotoEvent(boolean verified, VerificationResult verificationResult, String message) {
        this.verified = verified;
        this.verificationResult = verificationResult;
        this.message = message;
    }

    public boolean isVerified() {
        return verified;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }

    public String getMessage() {
        return message;
    }
}
