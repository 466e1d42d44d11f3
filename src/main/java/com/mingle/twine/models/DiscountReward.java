package com.mingle.twine.models;

import java.io.Serializable;

/**
 * A discount or reward granted to the user. Two rewards are the same reward when their ids are
 * equal, so a pushed update replaces the held copy in a list.
 */
public class DiscountReward implements Serializable {
    private int id;
    private String type;
    private String reward_type;

    public String getType() {
        return type;
    }

    public String getRewardType() {
        return reward_type;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id counts, and type and reward_type are ignored, so a changed copy still equals the
        // old one. hashCode returns id to match.
        return obj instanceof DiscountReward && id == ((DiscountReward) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
