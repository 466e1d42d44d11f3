package com.mingle.twine.models.response;

import java.io.Serializable;

/**
 * Answer of POST /v5/lucky_spin_rewards.
 */
public class LuckySpinRewards implements Serializable {
}
