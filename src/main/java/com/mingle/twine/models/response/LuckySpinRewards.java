package com.mingle.twine.models.response;

/**
 * Answer of POST /v5/lucky_spin_rewards: the reward the server picked for the user's spin.
 */
public class LuckySpinRewards {
    /**
     * spin_id is text, not a number. reward_amount is a primitive, so an absent amount reads as 0.
     */
    private String spin_id;
    /** The reward's slot in LuckySpinSettings' result strings. */
    private int index;
    private String reward_type;
    private int reward_amount;
    private String reward_name;

    public String getSpinId() {
        return spin_id;
    }

    public int getIndex() {
        return index;
    }

    public String getRewardType() {
        return reward_type;
    }

    public int getRewardAmount() {
        return reward_amount;
    }

    public String getRewardName() {
        return reward_name;
    }
}
