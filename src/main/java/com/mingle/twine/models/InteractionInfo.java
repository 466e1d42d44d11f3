package com.mingle.twine.models;

import java.io.Serializable;

/**
 * The current user's interactions with a feed user: primary (a like) and secondary (a hi).
 */
public class InteractionInfo implements Serializable {
    private boolean primary;
    private boolean secondary;

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isSecondary() {
        return secondary;
    }

    public void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }
}
