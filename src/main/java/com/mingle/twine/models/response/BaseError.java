package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * The body of an API error answer.
 */
public class BaseError implements Serializable {
    /**
     * May be null. getMessage returns it without any fallback text.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
