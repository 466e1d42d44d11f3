/*
 * Two flags compared by value: equals and hashCode both use the pair, so objects with the same
 * pair are interchangeable as map or set keys.
 */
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

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof fails on null.
        if (!(obj instanceof InteractionInfo)) {
            return false;
        }
        InteractionInfo other = (InteractionInfo) obj;
        return primary == other.primary && secondary == other.secondary;
    }

    @Override
    public int hashCode() {
        // Packs the pair into 0 to 3, a distinct value for each of the four states. For example,
        // primary true and secondary false gives 2.
        return (primary ? 2 : 0) + (secondary ? 1 : 0);
    }
}
