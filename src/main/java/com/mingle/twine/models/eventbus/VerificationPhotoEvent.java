package com.mingle.twine.models.eventbus;

import com.mingle.twine.models.response.VerificationResult;

/**
 * Posted when the review of the signed-in user's verification photo is done. No one reads its
 * values, so it keeps none.
 */
public class VerificationPhotoEvent {

    public VerificationPhotoEvent(boolean verified, VerificationResult verificationResult, String message) {
    }
}
