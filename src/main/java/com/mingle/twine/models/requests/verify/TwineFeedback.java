package com.mingle.twine.models.requests.verify;

import java.io.Serializable;

/**
 * Body of POST /v5/feedback.
 */
public class TwineFeedback implements Serializable {
}
