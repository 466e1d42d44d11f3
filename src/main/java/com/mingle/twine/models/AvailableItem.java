package com.mingle.twine.models;

import java.io.Serializable;

/**
 * One value a user may pick for a profile setting (a religion, an ethnicity, ...).
 */
public class AvailableItem implements Serializable {
    /**
     * There is no setter. The value is only read, through getValue.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
