package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A country a channel offers, by its ISO code.
 */
public class Country implements Serializable {
    /**
     * May be null. getCode returns it as held, without a default.
     */
    private String code;

    public String getCode() {
        return code;
    }
}
